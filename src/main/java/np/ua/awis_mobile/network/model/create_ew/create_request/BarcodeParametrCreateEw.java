/*
 * Carries one parcel's weight, declared cost, dimensions and cargo description for a create
 * request. CreateEwRequest keeps a list of these, and its updateBarcodeDescribedCost changes the
 * cost of the first one through setCost.
 */
package np.ua.awis_mobile.network.model.create_ew.create_request;

import com.google.gson.annotations.SerializedName;

import np.ua.awis_mobile.network.model.model_util.Ref;

public class BarcodeParametrCreateEw {
    @SerializedName("Barcode")
    private String barcode;
    @SerializedName("ActualWeight")
    private double actualWeight;
    @SerializedName("Cost")
    private double cost;
    @SerializedName("Width")
    private double width;
    @SerializedName("Length")
    private double length;
    @SerializedName("Height")
    private double height;
    @SerializedName("CargoDescriptionString")
    private String cargoDescriptionString;
    @SerializedName("CargoDescription")
    private Ref cargoDescription;

    /**
     * The weight argument is stored as ActualWeight; the constructor leaves barcode unset, so it
     * is null for objects built here.
     */
    public BarcodeParametrCreateEw(double weight, double cost, double width, double length, double height, String descriptionString){
        this.actualWeight = weight;
        this.cost = cost;
        this.width = width;
        this.length = length;
        this.height = height;
        this.cargoDescriptionString = descriptionString;
        // Every instance gets the same fixed Catalog.CargoDescription reference whatever
        // description string is passed in; the free text goes only to CargoDescriptionString.
        this.cargoDescription = new Ref("Ref", "Catalog.CargoDescription", "2fe893bd-33ee-11e3-b441-0050568002cf", null);
    }

    public double getActualWeight() {
        return actualWeight;
    }

    public Ref getCargoDescription() {
        return cargoDescription;
    }

    public String getCargoDescriptionString() {
        return cargoDescriptionString;
    }

    public double getWidth() {
        return width;
    }

    public double getHeight() {
        return height;
    }

    public double getLength() {
        return length;
    }

    public double getCost() {
        return cost;
    }

    public void setCost(double cost) {
        this.cost = cost;
    }

    public String getBarcode() {
        return barcode;
    }
}
