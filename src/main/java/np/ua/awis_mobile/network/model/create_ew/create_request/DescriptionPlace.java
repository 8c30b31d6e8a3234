/*
 * Keeps one parcel's dimensions, declared cost, real weight and package description as plain
 * state. Its getters return either raw doubles or strings formatted for display. Volumetric weight
 * is not stored; each call recomputes it from the three current dimensions.
 */
package np.ua.awis_mobile.network.model.create_ew.create_request;

import java.text.DecimalFormat;

public class DescriptionPlace {
    private double mWidth = 0.0d;
    private double mLength = 0.0d;
    private double mHeight = 0.0d;
    private double mDescribedCost = 0.0d;
    private double mWeightReal = 0.0d;
    private String mPackageDescription = "";

    public void setWidth(double width) {
        mWidth = width;
    }

    public void setLength(double length) {
        mLength = length;
    }

    public void setHeight(double height) {
        mHeight = height;
    }

    public String getWidthString() {
        // The pattern allows at most two fraction digits and drops trailing zeros, so 6.0 prints
        // as "6" and 1.5 as "1.5". DecimalFormat rounds half-even by default, and the other string
        // getters use the same pattern.
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(mWidth);
    }

    public String getLengthString() {
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(mLength);
    }

    public String getHeightString() {
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(mHeight);
    }

    public double getWidth() {
        return mWidth;
    }

    public double getLength() {
        return mLength;
    }

    public double getHeight() {
        return mHeight;
    }

    public String getWeightRealString() {
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(mWeightReal);
    }
    public double getWeightReal() {
        return mWeightReal;
    }

    public void setWeightReal(double weight) {
        mWeightReal = weight;
    }

    public String getWeightVolumetricString(){
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(getWeightVolumetric());
    }

    // Volumetric weight; at least 0.01 when all dimensions are set, otherwise 0
    public double getWeightVolumetric() {
        // The product of the three dimensions is divided by 4000: 20 by 30 by 40 gives 24000 /
        // 4000 = 6.0, while 1 by 1 by 1 gives 0.00025, which is raised to 0.01.
        double result = mWidth * mLength * mHeight / 4000;
        if (mWidth > 0 && mLength > 0 && mHeight > 0) {
            if (result < 0.01) {
                result = 0.01;
            }
        } else {
            // Any dimension at zero or below discards the computed product, so a negative product
            // from negative inputs is never returned.
            result = 0.0d;
        }
        return result;
    }

    public double getDescribedCost() {
        return mDescribedCost;
    }

    public String getDescribedCostString() {
        DecimalFormat df = new DecimalFormat("###.##");
        return df.format(mDescribedCost);
    }

    public void setDescribedCost(double cost) {
        mDescribedCost = cost;
    }

    public String getPackageDescription() {
        return mPackageDescription;
    }

    public void setPackageDescription(String packageDescription) {
        mPackageDescription = packageDescription;
    }
}
