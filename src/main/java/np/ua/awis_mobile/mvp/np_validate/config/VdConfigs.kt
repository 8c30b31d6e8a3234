/*
 * Holds the validation rules for a person-and-document form: a catalog of selectable document
 * types, and for each DocumentType a map from field key to a VdFieldConfig with an optional flag,
 * a regular expression and an error message. Callers pick a VdType from typeList, shortTypeList or
 * vdTypeWithoutDocument, then pass its DocumentType to getConfigByType to get the rules keyed by
 * the string constants declared here. Each config function builds a new HashMap of freshly built
 * VdFieldConfig objects from the shared getDefault*Config helpers. The object holds no mutable
 * state and needs no call order.
 */
package np.ua.awis_mobile.mvp.np_validate.config

object VdConfigs {

    private const val DEFAULT_DOCUMENT_REF: String = "c639b080-572c-4158-84f4-7a4def975205"

    /**
     * These constants are the keys of every map returned by getConfigByType; a lookup with any
     * other string gets null from the HashMap.
     */
    const val LAST_NAME = "LAST_NAME"
    const val FIRST_NAME = "FIRST_NAME"
    const val MIDDLE_NAME = "MIDDLE_NAME"
    const val PHONE = "PHONE"
    const val BIRTH_DATE = "BIRTH_DATE"
    const val BIRTH_PLACE = "BIRTH_PLACE"

    /**
     * PASSPORT_SERIES is absent from the maps for the three biometric document types, so a get on
     * this key returns null for them.
     */
    const val PASSPORT_SERIES = "PASSPORT_SERIES"

    const val PASSPORT_NUMBER = "PASSPORT_NUMBER"
    const val PASSPORT_DATE = "PASSPORT_DATE"
    const val PASSPORT_PLACE = "PASSPORT_PLACE"
    /**
     * Shared message for issuing-authority fields whose patterns require 4 to 255 characters.
     */
    private const val PASSPORT_PLACE_ERROR = "Введіть орган, що видав паспорт"

    /**
     * Used for names, phone, dates, birth place and the loose series and number fields.
     */
    const val DEFAULT_ERROR = "Невірне значення"

    @JvmField
    val vdTypeWithoutDocument = VdType(
        DocumentType.WithoutDocument,
        "Документ не потрібен", ""
    )

    /**
     * Pickable types in the same order as DocumentType, minus WithoutDocument; three entries (the
     * two biometric residence documents and the additional-protection card) carry the same
     * reference string, so that string alone does not single out one entry.
     */
    val typeList: List<VdType> = listOf(
        VdType(
            DocumentType.UkrainianPassport, "Паспорт громадянина України",
            "65b95df0-429b-47e7-aab4-7ce887a222b2"
        ),
        VdType(
            DocumentType.UkrainianBiometricPassport,
            "Біометричний паспорт громадянина України",
            "13008bc7-fcba-44f3-abd6-2fa20457f350"
        ),
        VdType(
            DocumentType.UkrainianInternationalPassport,
            "Паспорт громадянина України для виїзду за кордон",
            "af04304b-3020-455f-ae03-43ea3de4c600"
        ),
        VdType(
            DocumentType.BiometricPermanentResidenceCertificate,
            "Біометрична посвідка на постійне проживання",
            "c639b080-572c-4158-84f4-7a4def975205"
        ),
        VdType(
            DocumentType.PermanentResidenceCertificate,
            "Посвідка на постійне проживання",
            "f468f287-e2ca-443b-aa8c-ca8b04ef4a37"
        ),
        VdType(
            DocumentType.BiometricTemporaryResidencePermit,
            "Біометрична посвідка на тимчасове проживання",
            "c639b080-572c-4158-84f4-7a4def975205"
        ),
        VdType(
            DocumentType.TemporaryResidencePermit,
            "Посвідка на тимчасове проживання",
            "281eb9e7-db58-4301-a651-e2fa38aa94a2"
        ),
        VdType(
            DocumentType.TemporaryCitizenshipCertificateOfUkraine,
            "Тимчасове посвідчення громадянина України", "11f51b29-73c5-45ff-bbb7-ee9f98f38ba7"
        ),
        VdType(
            DocumentType.RefugeeCertificateIssuedInUkraine,
            "Посвідчення біженця, що видане в Україні", "ceefbc44-86b7-4fa4-b03b-469dae59030a"
        ),
        VdType(
            DocumentType.IdentityCardThatNeedsAdditionalProtection,
            "Посвідчення особи, яка потребує додаткового захисту",
            "c639b080-572c-4158-84f4-7a4def975205"
        )
    )

    /**
     * The first three types of typeList, built as new VdType instances rather than taken from
     * typeList.
     */
    val shortTypeList: List<VdType> = listOf(
        VdType(
            DocumentType.UkrainianPassport, "Паспорт громадянина України",
            "65b95df0-429b-47e7-aab4-7ce887a222b2"
        ),
        VdType(
            DocumentType.UkrainianBiometricPassport,
            "Біометричний паспорт громадянина України",
            "13008bc7-fcba-44f3-abd6-2fa20457f350"
        ),
        VdType(
            DocumentType.UkrainianInternationalPassport,
            "Паспорт громадянина України для виїзду за кордон",
            "af04304b-3020-455f-ae03-43ea3de4c600"
        )
    )

    /**
     * The when is an expression over an enum with no else branch, so it must be exhaustive: adding
     * a DocumentType constant fails compilation until a branch is added here. The inferred return
     * type is HashMap<String, VdFieldConfig>, and each call returns a new map, so a caller
     * changing it does not affect later calls.
     */
    fun getConfigByType(type: DocumentType) = when (type) {
        DocumentType.WithoutDocument -> getWithoutDocumentConfig()
        DocumentType.UkrainianPassport -> getUkrainianPassportConfig()
        DocumentType.UkrainianBiometricPassport -> getBiometricPassportConfig()
        DocumentType.UkrainianInternationalPassport -> getForeignPassportConfig()

        DocumentType.BiometricPermanentResidenceCertificate -> getBiometricResidencePermitConfig()
        DocumentType.PermanentResidenceCertificate -> getResidencePermitConfig()

        // The biometric temporary permit gets the same rules as the biometric permanent residence
        // certificate: a 9-digit number, a 4-digit issuing code and no series.
        DocumentType.BiometricTemporaryResidencePermit -> getBiometricTemporaryResidencePermitConfig()
        DocumentType.TemporaryResidencePermit -> getTemporaryResidencePermitConfig()
        DocumentType.TemporaryCitizenshipCertificateOfUkraine -> getTemporaryUkrainianPermitConfig()

        DocumentType.RefugeeCertificateIssuedInUkraine -> getRefugeeDocumentConfig()
        DocumentType.IdentityCardThatNeedsAdditionalProtection -> getProtectDocumentConfig()
    }


    /**
     * Only four keys are filled for the no-document case: the three names and the phone.
     * BIRTH_DATE, BIRTH_PLACE or any PASSPORT_* key yields null from this map.
     */
    private fun getWithoutDocumentConfig() = HashMap<String, VdFieldConfig>().apply {
        put(
            LAST_NAME, getDefaultLastNameConfig()
        )

        put(
            FIRST_NAME, getDefaultFirstNameConfig()
        )

        // Unlike getDefaultMiddleNameConfig, the middle name here is marked required, though the
        // pattern is the same and, with its *, still matches an empty string.
        put(
            MIDDLE_NAME, VdFieldConfig(
                isOptional = false,
                regex = "^[-А-Яа-яёЁЇїІіЄєҐґ\'’]*\$",
                errorMessage = DEFAULT_ERROR
            )
        )

        put(
            PHONE, getDefaultPhoneConfig()
        )
    }

    /**Ukrainian passport (65b95df0-429b-47e7-aab4-7ce887a222b2) full validation*/
    private fun getUkrainianPassportConfig() = HashMap<String, VdFieldConfig>().apply {
        put(
            LAST_NAME, getDefaultLastNameConfig()
        )

        put(
            FIRST_NAME, getDefaultFirstNameConfig()
        )

        put(
            MIDDLE_NAME, getDefaultMiddleNameConfig()
        )

        put(
            PHONE, getDefaultPhoneConfig()
        )

        // BIRTH_DATE and PASSPORT_DATE both use getDefaultDateConfig, so both are optional
        // 10-character values.
        put(
            BIRTH_DATE, getDefaultDateConfig()
        )

        put(
            BIRTH_PLACE,
            getDefaultBirthPlaceConfig()
        )

        // Exactly two uppercase Cyrillic letters. The А-Я range (U+0410 to U+042F) excludes Ё, Ї,
        // І, Є and Ґ, so those are listed separately. "КВ" passes, while lowercase "кв" or Latin
        // "KB" fail.
        put(
            PASSPORT_SERIES, VdFieldConfig(
                isOptional = false,
                regex = "^[А-ЯЁЇІЄҐ]{2,2}\$",
                errorMessage = "Ведіть в поле лише символи. Всього 2 символа, лише кирилиця"
            )
        )

        // Exactly six ASCII digits; "12345" and "1234567" both fail.
        put(
            PASSPORT_NUMBER, VdFieldConfig(
                isOptional = false,
                regex = "^[0-9]{6,6}\$",
                errorMessage = "Ведіть в поле лише цифри. Всього 6 цифр"
            )
        )

        put(
            PASSPORT_DATE, getDefaultDateConfig()
        )

        // Kotlin escaping turns "\\\\" into the regex \\ (one literal backslash) and "\\-" into
        // \-. The class therefore allows Cyrillic letters, digits, dot, comma, both apostrophes,
        // backslash, slash, pipe, hyphen, № and whitespace, 4 to 255 of them: "Київ" passes, "Кив"
        // (3 chars) fails.
        put(
            PASSPORT_PLACE, VdFieldConfig(
                isOptional = false,
                regex = "^[А-Яа-яёЁЇїІіЄєҐґ0-9.,'’\\\\/|\\-№\\s]{4,255}\$",
                errorMessage = PASSPORT_PLACE_ERROR
            )
        )
    }

    /**(13008bc7-fcba-44f3-abd6-2fa20457f350)*/
    private fun getBiometricPassportConfig() = HashMap<String, VdFieldConfig>().apply {

        put(
            LAST_NAME, getDefaultLastNameConfig()
        )

        put(
            FIRST_NAME, getDefaultFirstNameConfig()
        )

        put(
            MIDDLE_NAME, getDefaultMiddleNameConfig()
        )

        put(
            PHONE, getDefaultPhoneConfig()
        )

        put(
            BIRTH_DATE, getDefaultDateConfig()
        )

        put(
            BIRTH_PLACE, getDefaultBirthPlaceConfig()
        )

        // The biometric passport has no PASSPORT_SERIES key; the number is nine digits instead of
        // six.
        put(
            PASSPORT_NUMBER, VdFieldConfig(
                isOptional = false,
                regex = "^[0-9]{9,9}\$",
                errorMessage = "Ведіть в поле лише цифри. Всього 9 цифр"
            )
        )

        put(
            PASSPORT_DATE, getDefaultDateConfig()
        )

        // The issuing-authority field here is exactly four digits rather than free text: "1234"
        // passes, "123" and "12345" fail.
        put(
            PASSPORT_PLACE, VdFieldConfig(
                isOptional = false,
                regex = "^[0-9]{4,4}\$",
                errorMessage = "Ведіть в поле лише цифри. Всього 4 цифри"
            )
        )
    }

    /**(af04304b-3020-455f-ae03-43ea3de4c600) */
    private fun getForeignPassportConfig() = HashMap<String, VdFieldConfig>().apply {
        put(
            LAST_NAME, getDefaultLastNameConfig()
        )

        put(
            FIRST_NAME, getDefaultFirstNameConfig()
        )

        put(
            MIDDLE_NAME, getDefaultMiddleNameConfig()
        )

        put(
            PHONE, getDefaultPhoneConfig()
        )

        put(
            BIRTH_DATE, getDefaultDateConfig()
        )

        put(
            BIRTH_PLACE, getDefaultBirthPlaceConfig()
        )

        // Latin A-Z only. A Cyrillic look-alike such as "А" (U+0410) fails even though it renders
        // like Latin A.
        put(
            PASSPORT_SERIES, VdFieldConfig(
                isOptional = false,
                regex = "^[A-Z]{2,2}\$",
                errorMessage = "Ведіть в поле лише символи. Всього 2 символа, лише латиниця"
            )
        )

        put(
            PASSPORT_NUMBER, VdFieldConfig(
                isOptional = false,
                regex = "^[0-9]{6,6}\$",
                errorMessage = "Ведіть в поле лише цифри. Всього 6 цифр"
            )
        )

        put(
            PASSPORT_DATE, getDefaultDateConfig()
        )

        // The {0,5} quantifier lets the pattern match zero to five characters, so an empty value
        // matches it. "AB12" passes; "ab12" and "ABC123" (6 chars) fail.
        put(
            PASSPORT_PLACE, VdFieldConfig(
                isOptional = false,
                regex = "^[A-Z0-9]{0,5}\$",
                errorMessage = "Всього 5 символів. Великі латинські літери, або цифри"
            )
        )
    }

    /**(Біометрична посвідка на постійне проживання c639b080-572c-4158-84f4-7a4def975205) */
    private fun getBiometricResidencePermitConfig() = HashMap<String, VdFieldConfig>().apply {

        put(
            LAST_NAME, getDefaultLastNameConfig()
        )

        put(
            FIRST_NAME, getDefaultFirstNameConfig()
        )

        put(
            MIDDLE_NAME, getDefaultMiddleNameConfig()
        )

        put(
            PHONE, getDefaultPhoneConfig()
        )

        put(
            BIRTH_DATE, getDefaultDateConfig()
        )

        put(
            BIRTH_PLACE, getDefaultBirthPlaceConfig()
        )

        // Same number and issuing-code rules as the biometric passport, with no series key.
        put(
            PASSPORT_NUMBER, VdFieldConfig(
                isOptional = false,
                regex = "^[0-9]{9,9}\$",
                errorMessage = "Ведіть в поле лише цифри. Всього 9 цифр"
            )
        )

        put(
            PASSPORT_DATE, getDefaultDateConfig()
        )

        put(
            PASSPORT_PLACE, VdFieldConfig(
                isOptional = false,
                regex = "^[0-9]{4,4}\$",
                errorMessage = "Ведіть в поле лише цифри. Всього 4 цифри"
            )
        )
    }

    /**(Посвідка на постійне проживання f468f287-e2ca-443b-aa8c-ca8b04ef4a37) */
    private fun getResidencePermitConfig() = HashMap<String, VdFieldConfig>().apply {

        put(
            LAST_NAME, getDefaultLastNameConfig()
        )

        put(
            FIRST_NAME, getDefaultFirstNameConfig()
        )

        put(
            MIDDLE_NAME, getDefaultMiddleNameConfig()
        )

        put(
            PHONE, getDefaultPhoneConfig()
        )

        put(
            BIRTH_DATE, getDefaultDateConfig()
        )

        put(
            BIRTH_PLACE, getDefaultBirthPlaceConfig()
        )

        // Series and number are optional and accept any run of non-whitespace characters, empty
        // included; "AB 12" fails only because of the space.
        put(
            PASSPORT_SERIES, VdFieldConfig(
                isOptional = true,
                regex = "^\\S*\$",
                errorMessage = DEFAULT_ERROR
            )
        )

        put(
            PASSPORT_NUMBER, VdFieldConfig(
                isOptional = true,
                regex = "^\\S*\$",
                errorMessage = DEFAULT_ERROR
            )
        )

        put(
            PASSPORT_DATE, getDefaultDateConfig()
        )

        // The dot matches any character except line terminators, so any single-line text of 4 to
        // 255 characters passes, including Latin letters and symbols that the Ukrainian passport
        // pattern rejects.
        put(
            PASSPORT_PLACE, VdFieldConfig(
                isOptional = false,
                regex = "^.{4,255}\$",
                errorMessage = PASSPORT_PLACE_ERROR
            )
        )
    }

    /**(Біометрична посвідка на тимчасове проживання c639b080-572c-4158-84f4-7a4def975205) */
    private fun getBiometricTemporaryResidencePermitConfig() = HashMap<String, VdFieldConfig>().apply {

        put(
            LAST_NAME, getDefaultLastNameConfig()
        )

        put(
            FIRST_NAME, getDefaultFirstNameConfig()
        )

        put(
            MIDDLE_NAME, getDefaultMiddleNameConfig()
        )

        put(
            PHONE, getDefaultPhoneConfig()
        )

        put(
            BIRTH_DATE, getDefaultDateConfig()
        )

        put(
            BIRTH_PLACE, getDefaultBirthPlaceConfig()
        )

        // These rules are repeated from getBiometricResidencePermitConfig; keeping the two aligned
        // means editing both functions.
        put(
            PASSPORT_NUMBER, VdFieldConfig(
                isOptional = false,
                regex = "^[0-9]{9,9}\$",
                errorMessage = "Ведіть в поле лише цифри. Всього 9 цифр"
            )
        )

        put(
            PASSPORT_DATE, getDefaultDateConfig()
        )

        put(
            PASSPORT_PLACE, VdFieldConfig(
                isOptional = false,
                regex = "^[0-9]{4,4}\$",
                errorMessage = "Ведіть в поле лише цифри. Всього 4 цифри"
            )
        )
    }

    /**(Посвідка на тимчасове проживання 281eb9e7-db58-4301-a651-e2fa38aa94a2) */
    private fun getTemporaryResidencePermitConfig() = HashMap<String, VdFieldConfig>().apply {

        put(
            LAST_NAME, getDefaultLastNameConfig()
        )

        put(
            FIRST_NAME, getDefaultFirstNameConfig()
        )

        put(
            MIDDLE_NAME, getDefaultMiddleNameConfig()
        )

        put(
            PHONE, getDefaultPhoneConfig()
        )

        put(
            BIRTH_DATE, getDefaultDateConfig()
        )

        put(
            BIRTH_PLACE, getDefaultBirthPlaceConfig()
        )

        // Matches getResidencePermitConfig field for field: loose optional series and number, and
        // a free-text issuing field.
        put(
            PASSPORT_SERIES, VdFieldConfig(
                isOptional = true,
                regex = "^\\S*\$",
                errorMessage = DEFAULT_ERROR
            )
        )

        put(
            PASSPORT_NUMBER, VdFieldConfig(
                isOptional = true,
                regex = "^\\S*\$",
                errorMessage = DEFAULT_ERROR
            )
        )

        put(
            PASSPORT_DATE, getDefaultDateConfig()
        )

        put(
            PASSPORT_PLACE, VdFieldConfig(
                isOptional = false,
                regex = "^.{4,255}\$",
                errorMessage = PASSPORT_PLACE_ERROR
            )
        )
    }

    /**(Тимчасове посвідчення громадянина (11f51b29-73c5-45ff-bbb7-ee9f98f38ba7) */
    private fun getTemporaryUkrainianPermitConfig() = HashMap<String, VdFieldConfig>().apply {

        put(
            LAST_NAME, getDefaultLastNameConfig()
        )

        put(
            FIRST_NAME, getDefaultFirstNameConfig()
        )

        put(
            MIDDLE_NAME, getDefaultMiddleNameConfig()
        )

        put(
            PHONE, getDefaultPhoneConfig()
        )

        put(
            BIRTH_DATE, getDefaultDateConfig()
        )

        put(
            BIRTH_PLACE, getDefaultBirthPlaceConfig()
        )

        // Same series pattern as the Ukrainian passport; only the message differs.
        put(
            PASSPORT_SERIES, VdFieldConfig(
                isOptional = false,
                regex = "^[А-ЯЁЇІЄҐ]{2,2}\$",
                errorMessage = "Ведіть в поле лише символи. Всього 2 символа"
            )
        )

        put(
            PASSPORT_NUMBER, VdFieldConfig(
                isOptional = false,
                regex = "^[0-9]{6,6}\$",
                errorMessage = "Ведіть в поле лише цифри. Всього 6 цифр"
            )
        )

        put(
            PASSPORT_DATE, getDefaultDateConfig()
        )

        // Optional, and the pattern needs a leading digit followed by up to six digits or hyphens,
        // 1 to 7 characters in total: "1234-56" passes, while "-123" and "12345678" fail.
        put(
            PASSPORT_PLACE, VdFieldConfig(
                isOptional = true,
                regex = "^\\d[-\\d]{0,6}\$",
                errorMessage = "Введіть орган, що видав паспорт"
            )
        )
    }

    /**(Посвідчення біженця, що видане в Україні (ceefbc44-86b7-4fa4-b03b-469dae59030a) */
    private fun getRefugeeDocumentConfig() = HashMap<String, VdFieldConfig>().apply {

        put(
            LAST_NAME, getDefaultLastNameConfig()
        )

        put(
            FIRST_NAME, getDefaultFirstNameConfig()
        )

        put(
            MIDDLE_NAME, getDefaultMiddleNameConfig()
        )

        put(
            PHONE, getDefaultPhoneConfig()
        )

        put(
            BIRTH_DATE, getDefaultDateConfig()
        )

        put(
            BIRTH_PLACE, getDefaultBirthPlaceConfig()
        )

        // The refugee certificate follows the residence-permit shape: loose optional series and
        // number, with a free-text issuing field.
        put(
            PASSPORT_SERIES, VdFieldConfig(
                isOptional = true,
                regex = "^\\S*\$",
                errorMessage = DEFAULT_ERROR
            )
        )

        put(
            PASSPORT_NUMBER, VdFieldConfig(
                isOptional = true,
                regex = "^\\S*\$",
                errorMessage = DEFAULT_ERROR
            )
        )

        put(
            PASSPORT_DATE, getDefaultDateConfig()
        )

        put(
            PASSPORT_PLACE, VdFieldConfig(
                isOptional = false,
                regex = "^.{4,255}\$",
                errorMessage = PASSPORT_PLACE_ERROR
            )
        )
    }

    /**(Посвідчення особи, яка потребує додаткового захисту c639b080-572c-4158-84f4-7a4def975205) */
    private fun getProtectDocumentConfig() = HashMap<String, VdFieldConfig>().apply {

        put(
            LAST_NAME, getDefaultLastNameConfig()
        )

        put(
            FIRST_NAME, getDefaultFirstNameConfig()
        )

        put(
            MIDDLE_NAME, getDefaultMiddleNameConfig()
        )

        put(
            PHONE, getDefaultPhoneConfig()
        )

        put(
            BIRTH_DATE, getDefaultDateConfig()
        )

        put(
            BIRTH_PLACE, getDefaultBirthPlaceConfig()
        )

        // The additional-protection card uses the Ukrainian passport's series, number and issuer
        // patterns, with the shorter series message.
        put(
            PASSPORT_SERIES, VdFieldConfig(
                isOptional = false,
                regex = "^[А-ЯЁЇІЄҐ]{2,2}\$",
                errorMessage = "Ведіть в поле лише символи. Всього 2 символа"
            )
        )

        put(
            PASSPORT_NUMBER, VdFieldConfig(
                isOptional = false,
                regex = "^[0-9]{6,6}\$",
                errorMessage = "Ведіть в поле лише цифри. Всього 6 цифр"
            )
        )

        put(
            PASSPORT_DATE, getDefaultDateConfig()
        )

        put(
            PASSPORT_PLACE, VdFieldConfig(
                isOptional = false,
                regex = "^[А-Яа-яёЁЇїІіЄєҐґ0-9.,'’\\\\/|\\-№\\s]{4,255}\$",
                errorMessage = PASSPORT_PLACE_ERROR
            )
        )
    }

    /**
     * Exactly "+380" followed by nine digits, 13 characters in total; a number without the plus
     * sign, or with spaces or dashes, fails.
     */
    private fun getDefaultPhoneConfig() = VdFieldConfig(
        isOptional = false,
        regex = "^\\+380\\d{9}\$",
        errorMessage = DEFAULT_ERROR
    )

    /**
     * Checks only that the value has length 10 and that each character is a digit or hyphen; digit
     * order and calendar validity are not checked, so ten hyphens also match. This config is
     * optional wherever it is used.
     */
    private fun getDefaultDateConfig() = VdFieldConfig(
        isOptional = true,
        regex = "^[-0-9]{10,10}\$",
        errorMessage = DEFAULT_ERROR
    )

    /**
     * Each call builds a new VdFieldConfig, and the last- and first-name configs have identical
     * content. The * quantifier lets an empty string match, so only isOptional = false marks the
     * field as required. The range А-я spans U+0410 to U+044F, which includes letters such as Ы
     * and Э, so names containing them pass.
     */
    private fun getDefaultLastNameConfig() = VdFieldConfig(
        isOptional = false,
        regex = "^[-А-Яа-яёЁЇїІіЄєҐґ\'’]*\$",
        errorMessage = DEFAULT_ERROR
    )

    private fun getDefaultFirstNameConfig() = VdFieldConfig(
        isOptional = false,
        regex = "^[-А-Яа-яёЁЇїІіЄєҐґ\'’]*\$",
        errorMessage = DEFAULT_ERROR
    )

    /**
     * Same pattern as the first and last name but optional; used for every document type except
     * WithoutDocument.
     */
    private fun getDefaultMiddleNameConfig() = VdFieldConfig(
        isOptional = true,
        regex = "^[-А-Яа-яёЁЇїІіЄєҐґ\'’]*\$",
        errorMessage = DEFAULT_ERROR
    )

    /**
     * The negative lookahead before each character rejects Ы, Ё, Э and Ъ in either case, which the
     * А-я range would otherwise admit. Each remaining character may be a Cyrillic letter, Ї, І, Є,
     * Ґ, a digit, an apostrophe, a hyphen, whitespace, a slash, a comma or a dot, 2 to 255 of
     * them. "м. Київ" passes; "Мы" fails on Ы.
     */
    private fun getDefaultBirthPlaceConfig() = VdFieldConfig(
        isOptional = false,
        regex = "^(?:(?![ЫЁЭЪыёэъ])[А-Яа-яЇїІіЄєҐґ0-9\'’\\-\\s/,.]){2,255}\$",
        errorMessage = DEFAULT_ERROR
    )

    /**
     * The constants after WithoutDocument follow the order of typeList, and each needs a branch in
     * getConfigByType.
     */
    enum class DocumentType {
        WithoutDocument,

        UkrainianPassport,
        UkrainianBiometricPassport,
        UkrainianInternationalPassport,

        BiometricPermanentResidenceCertificate,
        PermanentResidenceCertificate,
        BiometricTemporaryResidencePermit,
        TemporaryResidencePermit,
        TemporaryCitizenshipCertificateOfUkraine,
        RefugeeCertificateIssuedInUkraine,
        IdentityCardThatNeedsAdditionalProtection
    }
}
