/*
 * Plain data holder for one classifier entry, read from or written to JSON through Gson, whose
 * annotations bind each field to a capitalised key such as "Code" or "DeletionMark", plus a
 * lowercase "id". All state lives in six private fields. The constructor fills them in one call,
 * and each getter and setter reads or replaces one of them directly with no checks, so any field
 * may be null.
 */
package np.ua.awis_mobile.network.model.catalog.classifier_names;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class ClassifierNames {

    @SerializedName("Ref")
    @Expose
    private Ref ref;
    @SerializedName("Code")
    @Expose
    private String code;
    @SerializedName("Description")
    @Expose
    private String description;
    @SerializedName("DeletionMark")
    @Expose
    private Boolean deletionMark;
    @SerializedName("DescriptionRu")
    @Expose
    private String descriptionRu;
    @SerializedName("id")
    @Expose
    private String id;

    public ClassifierNames(Ref ref, String code, String description, Boolean deletionMark, String descriptionRu, String id) {
        this.ref = ref;
        this.code = code;
        this.description = description;
        this.deletionMark = deletionMark;
        this.descriptionRu = descriptionRu;
        this.id = id;
    }

    public Ref getRef() {
        return ref;
    }

    public void setRef(Ref ref) {
        this.ref = ref;
    }

    public String getCode() {
        return code;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Boolean getDeletionMark() {
        return deletionMark;
    }

    public void setDeletionMark(Boolean deletionMark) {
        this.deletionMark = deletionMark;
    }

    public String getDescriptionRu() {
        return descriptionRu;
    }

    public void setDescriptionRu(String descriptionRu) {
        this.descriptionRu = descriptionRu;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

}
