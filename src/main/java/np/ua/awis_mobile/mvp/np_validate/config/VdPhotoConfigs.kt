/*
 * Builds ordered lists of photo entries for identity documents, each a VdDescriptionType holding a
 * label and a fixed reference string. getConfigByType sends a DocumentType to one private builder
 * whose list never changes. getUkrainianPassportPhotoConfig instead takes two day-month-year dates
 * and picks the extra page spreads from them. Every call allocates a new ArrayList, so a caller
 * can add, remove or reorder entries without affecting later calls. The object holds no mutable
 * state, so its methods can be called in any order.
 */
package np.ua.awis_mobile.mvp.np_validate.config

import java.util.TimeZone
import np.ua.awis_mobile.mvp.np_validate.config.VdConfigs.DocumentType
import org.threeten.bp.LocalDate
import org.threeten.bp.ZoneId
import org.threeten.bp.temporal.ChronoUnit

object VdPhotoConfigs {

    /**
     * Named reference strings used by getUkrainianPassportPhotoConfig; every branch emits the same
     * constant for a given page spread, so entries stay keyed identically whichever branch runs.
     */
    const val UKRAINE_PASSPORT_1_REF = "61fc3eee-3cc4-49c6-9699-3319d88046f4"
    const val UKRAINE_PASSPORT_2_3_REF = "f0ace80a-e5f8-45b3-adc0-4740fcc18833"
    const val UKRAINE_PASSPORT_4_5_REF = "c942ab27-8185-4acb-8366-b39e8540ede8"
    const val UKRAINE_PASSPORT_6_7_REF = "0311cde2-98de-4e9c-9c1e-543ae37770ff"
    const val UKRAINE_PASSPORT_RESIDENCE_REF = "b4a1bd08-9de9-4793-8d12-6a32f0e17b03"
    const val UKRAINE_PASSPORT_ADDITIONAL_RESIDENCE_REF =
        "c719fe5a-c765-4e5a-89c2-bb6a914517ca"

    /**
     * Reference strings for the three entries of getBiometricPassportPhotoConfig; the other
     * builders write their reference strings inline as literals instead.
     */
    const val ID_PASSPORT_FRONT_REF = "65142b4c-019c-49b2-9483-da2f3dc022eb"
    const val ID_PASSPORT_BACK_REF = "3403b502-1f74-4ec3-b329-cdd084b43ec8"
    const val ID_PASSPORT_RESIDENCE_REF = "503617d7-8a20-40da-a3b3-bf53c2209ec8"


    @JvmStatic
    fun getUkrainianPassportPhotoConfig(
        birthdayDate: String,
        passportDate: String
    ): ArrayList<VdDescriptionType> {
        val descriptionList: ArrayList<VdDescriptionType> = arrayListOf()
        // If either date is empty the ages cannot be computed, so all four page spreads are
        // included, giving six entries once the residence entries are appended.
        if (birthdayDate.isEmpty() || passportDate.isEmpty()) {
            descriptionList.add(
                VdDescriptionType(
                    "Сторінка 1",
                    UKRAINE_PASSPORT_1_REF
                )
            )
            descriptionList.add(
                VdDescriptionType(
                    "Сторінка 2-3",
                    UKRAINE_PASSPORT_2_3_REF
                )
            )
            descriptionList.add(
                VdDescriptionType(
                    "Сторінка 4-5",
                    UKRAINE_PASSPORT_4_5_REF
                )
            )
            descriptionList.add(
                VdDescriptionType(
                    "Сторінка 6-7",
                    UKRAINE_PASSPORT_6_7_REF
                )
            )
        } else {
            // Dates come as day-month-year separated by "-"
            val birthDayList = birthdayDate.split("-")
            // Leading zeros such as "05" parse fine. A string with fewer than three parts throws
            // IndexOutOfBoundsException, a non-digit part throws NumberFormatException, and an
            // impossible day or month makes LocalDate.of throw DateTimeException; none of these is
            // caught here.
            val passportDateList = passportDate.split("-")
            val currentTimeZone: TimeZone =
                TimeZone.getDefault()
            // Today's date comes from the device's default time zone, so close to midnight the
            // computed age can differ from one computed in another zone.
            val today: LocalDate =
                LocalDate.now(ZoneId.of(currentTimeZone.id))
            val birthday: LocalDate = LocalDate.of(
                birthDayList[2].toInt(),
                birthDayList[1].toInt(),
                birthDayList[0].toInt()
            )
            // YEARS.between counts only whole years elapsed, so someone a day short of their 25th
            // birthday gets age 24 and matches none of the branches below.
            val age: Long = ChronoUnit.YEARS.between(birthday, today)

            val passportDateTemp: LocalDate = LocalDate.of(
                passportDateList[2].toInt(),
                passportDateList[1].toInt(),
                passportDateList[0].toInt()
            )

            // Age on the passport date is counted the same way; a passport date before the
            // birthday gives a negative value, which still passes the < 25 tests.
            val ageToPassportDate: Long = ChronoUnit.YEARS.between(birthday, passportDateTemp)

            // Pages 1 and 2-3 are added whatever the ages, so this list opens with the same two
            // entries as the empty-date list.
            descriptionList.add(
                VdDescriptionType(
                    "Сторінка 1",
                    UKRAINE_PASSPORT_1_REF
                )
            )
            descriptionList.add(
                VdDescriptionType(
                    "Сторінка 2-3",
                    UKRAINE_PASSPORT_2_3_REF
                )
            )
            // Which of pages 4-5 and 6-7 are needed depends on the current age
            // and the age at the passport date
            if (age in 25..44 && ageToPassportDate < 25) {
                // Age 25 to 44 with the passport dated before age 25, e.g. age 30 and 20 at the
                // passport date: only 4-5 is added, giving five entries in total.
                descriptionList.add(
                    VdDescriptionType(
                        "Сторінка 4-5",
                        UKRAINE_PASSPORT_4_5_REF
                    )
                )
            } else if (age >= 45 && ageToPassportDate < 25) {
                // Age 45 or more with the passport dated before age 25, e.g. age 50 and 18: both
                // 4-5 and 6-7 are added, giving six entries.
                descriptionList.add(
                    VdDescriptionType(
                        "Сторінка 4-5",
                        UKRAINE_PASSPORT_4_5_REF
                    )
                )
                descriptionList.add(
                    VdDescriptionType(
                        "Сторінка 6-7",
                        UKRAINE_PASSPORT_6_7_REF
                    )
                )
            } else if (age >= 45 && ageToPassportDate >= 25 && ageToPassportDate <= 44) {
                // Age 45 or more with the passport dated at 25 to 44, e.g. age 60 and 30, adds the
                // same two spreads as the branch above. Any other combination, such as age 30 and
                // 26, or age 50 and 46, adds neither and leaves four entries.
                descriptionList.add(
                    VdDescriptionType(
                        "Сторінка 4-5",
                        UKRAINE_PASSPORT_4_5_REF
                    )
                )
                descriptionList.add(
                    VdDescriptionType(
                        "Сторінка 6-7",
                        UKRAINE_PASSPORT_6_7_REF
                    )
                )
            }
        }
        // Both residence entries come after the if/else, so they close every list this method
        // returns, including the empty-date list.
        descriptionList.add(
            VdDescriptionType(
                "Місце реєстрації (прописка)",
                UKRAINE_PASSPORT_RESIDENCE_REF
            )
        )
        // This is the only entry in the object built with a third argument, false; every other
        // entry is built with two arguments.
        descriptionList.add(
            VdDescriptionType(
                "Місце реєстрації (додатково, якщо потрібно)",
                UKRAINE_PASSPORT_ADDITIONAL_RESIDENCE_REF, false
            )
        )
        return descriptionList
    }

    /**
     * Maps a DocumentType to its builder. A type not listed falls to else and gets a new empty
     * list rather than an error. getUkrainianPassportPhotoConfig is never reached from here,
     * because this method has no dates to pass it.
     */
    fun getConfigByType(type: DocumentType): ArrayList<VdDescriptionType> {
        return when (type) {
            DocumentType.UkrainianBiometricPassport -> getBiometricPassportPhotoConfig()
            DocumentType.UkrainianInternationalPassport -> getForeignPassportPhotoConfig()
            DocumentType.BiometricPermanentResidenceCertificate -> getBiometricResidencePermitPhotoConfig()
            DocumentType.PermanentResidenceCertificate -> getResidencePermitPhotoConfig()
            DocumentType.BiometricTemporaryResidencePermit -> getBiometricTemporaryResidencePermitPhotoConfig()
            DocumentType.TemporaryResidencePermit -> getTemporaryResidencePermitPhotoConfig()
            DocumentType.TemporaryCitizenshipCertificateOfUkraine -> getTemporaryUkrainianPermitPhotoConfig()
            DocumentType.RefugeeCertificateIssuedInUkraine -> getRefugeeDocumentPhotoConfig()
            DocumentType.IdentityCardThatNeedsAdditionalProtection -> getProtectDocumentPhotoConfig()
            else -> arrayListOf()
        }
    }

    /**
     * Front, back and residence entries reuse the public ID_PASSPORT constants instead of inline
     * literals.
     */
    private fun getBiometricPassportPhotoConfig(): ArrayList<VdDescriptionType> {
        val descriptionList: ArrayList<VdDescriptionType> = arrayListOf()

        descriptionList.add(
            VdDescriptionType(
                "Лицьовий бік",
                ID_PASSPORT_FRONT_REF
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Зворотній бік",
                ID_PASSPORT_BACK_REF
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Місце реєстрації (прописка)",
                ID_PASSPORT_RESIDENCE_REF
            )
        )
        return descriptionList
    }

    /**
     * Returns two entries; the second has the only label in this object that names neither a page,
     * a side nor a residence entry.
     */
    private fun getForeignPassportPhotoConfig(): ArrayList<VdDescriptionType> {
        val descriptionList: ArrayList<VdDescriptionType> = arrayListOf()

        descriptionList.add(
            VdDescriptionType(
                "Сторінка 1",
                "0fba5485-22bb-472d-8763-3766e713b645"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "ІПН",
                "9770d7f6-011a-471f-b7b3-c13b273e9f96"
            )
        )
        return descriptionList
    }

    /**
     * Same three labels as the biometric passport, but with its own reference strings, so entries
     * of the two document types do not share a reference.
     */
    private fun getBiometricResidencePermitPhotoConfig(): ArrayList<VdDescriptionType> {
        val descriptionList: ArrayList<VdDescriptionType> = arrayListOf()

        descriptionList.add(
            VdDescriptionType(
                "Лицьовий бік",
                "c66724f4-bb3d-4c52-9ae7-37568a05954b"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Зворотній бік",
                "1da9f38a-e7f5-489d-8ffa-6f31ade356e9"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Місце реєстрації (прописка)",
                "80a13a14-9ee4-440a-b1c0-81d507ab6790"
            )
        )
        return descriptionList
    }

    /**
     * Three page entries, 1, 2-3 and 4-5, and no residence entry; the temporary residence,
     * temporary citizenship and refugee builders below follow the same shape with different
     * references.
     */
    private fun getResidencePermitPhotoConfig(): ArrayList<VdDescriptionType> {
        val descriptionList: ArrayList<VdDescriptionType> = arrayListOf()

        descriptionList.add(
            VdDescriptionType(
                "Сторінка 1",
                "dae479bb-a7cc-4a9e-9133-ed3d8833c59f"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Сторінка 2-3",
                "7e8955ea-db5f-4fca-b3ae-2fc0b397ba83"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Сторінка 4-5",
                "fbf29ec8-170f-4f8a-9b47-92f3857500f2"
            )
        )
        return descriptionList
    }

    /**
     * Same front, back and residence shape as the biometric residence permit, with reference
     * strings distinct from it.
     */
    private fun getBiometricTemporaryResidencePermitPhotoConfig(): ArrayList<VdDescriptionType> {
        val descriptionList: ArrayList<VdDescriptionType> = arrayListOf()

        descriptionList.add(
            VdDescriptionType(
                "Лицьовий бік",
                "fe0ab6f0-ea35-46ff-8d5d-578141a3fd1d"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Зворотній бік",
                "122d1bab-2b80-4afc-9756-c4a72ab9e78e"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Місце реєстрації (прописка)",
                "a25201b4-c364-4b9d-9d00-3cfc5d65f787"
            )
        )
        return descriptionList
    }

    private fun getTemporaryResidencePermitPhotoConfig(): ArrayList<VdDescriptionType> {
        val descriptionList: ArrayList<VdDescriptionType> = arrayListOf()

        descriptionList.add(
            VdDescriptionType(
                "Сторінка 1",
                "3265d3ef-3837-4a02-931a-6962def888d2"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Сторінка 2-3",
                "da992223-55ba-4351-8fe2-8ed89c89dbc0"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Сторінка 4-5",
                "96d5cd1d-41b9-422d-ab22-83a58e1ee057"
            )
        )
        return descriptionList
    }

    private fun getTemporaryUkrainianPermitPhotoConfig(): ArrayList<VdDescriptionType> {
        val descriptionList: ArrayList<VdDescriptionType> = arrayListOf()

        descriptionList.add(
            VdDescriptionType(
                "Сторінка 1",
                "d8ee8a0d-7035-4553-a755-86232d6865ac"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Сторінка 2-3",
                "82ef7739-3133-4f93-b76c-d68687c42022"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Сторінка 4-5",
                "cde69f27-a056-4656-bd2c-961a2d86e030"
            )
        )
        return descriptionList
    }

    private fun getRefugeeDocumentPhotoConfig(): ArrayList<VdDescriptionType> {
        val descriptionList: ArrayList<VdDescriptionType> = arrayListOf()

        descriptionList.add(
            VdDescriptionType(
                "Сторінка 1",
                "7823ac21-e798-489f-8fb1-0223a4680571"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Сторінка 2-3",
                "82a73b95-c2e3-4397-af4c-6f224913cdb1"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Сторінка 4-5",
                "16c23ea1-8af3-450b-9a43-87f3454948a9"
            )
        )
        return descriptionList
    }

    /**
     * Mixes both shapes: pages 1 and 2-3 followed by a residence entry, with no 4-5 spread.
     */
    private fun getProtectDocumentPhotoConfig(): ArrayList<VdDescriptionType> {
        val descriptionList: ArrayList<VdDescriptionType> = arrayListOf()

        descriptionList.add(
            VdDescriptionType(
                "Сторінка 1",
                "375ae8b4-fdb1-4d18-af42-13a66fa51fc3"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Сторінка 2-3",
                "303b15ab-3dd6-4857-ac33-ec2e5d51404a"
            )
        )
        descriptionList.add(
            VdDescriptionType(
                "Місце реєстрації (прописка)",
                "d832da9c-2a69-4d6c-bc67-48631ec9517e"
            )
        )
        return descriptionList
    }
}
