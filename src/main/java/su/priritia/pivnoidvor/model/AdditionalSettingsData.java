/*
 * Mutable holder for an address, family status, income level and car status, with value equality
 * over all four fields so that two instances holding the same settings compare equal and hash
 * alike.
 */
package su.priritia.pivnoidvor.model;

import su.priritia.pivnoidvor.Consts;

public class AdditionalSettingsData {

    /**
     * Defaults to an empty string rather than null, so equal() can call address.equals without a
     * null check as long as setAddress is never given null.
     */
    private String address = "";

    private Consts.FamilyStatus familyStatus;
    private int incomeLevel;
    private Consts.CarStatus carAvailable;

    public AdditionalSettingsData() {
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public Consts.FamilyStatus getFamilyStatus() {
        return familyStatus;
    }

    public void setFamilyStatus(Consts.FamilyStatus familyStatus) {
        this.familyStatus = familyStatus;
    }

    public int getIncomeLevel() {
        return incomeLevel;
    }

    public void setIncomeLevel(int incomeLevel) {
        this.incomeLevel = incomeLevel;
    }

    public Consts.CarStatus getCarAvailable() {
        return carAvailable;
    }

    public void setCarAvailable(Consts.CarStatus carAvailable) {
        this.carAvailable = carAvailable;
    }

    @Override
    public boolean equals(Object other) {
        // Any other type, including null, goes to Object.equals, which returns false here because
        // it cannot be this same instance.
        if (other instanceof AdditionalSettingsData) {
            return equal((AdditionalSettingsData)other);
        } else {
            return super.equals(other);
        }
    }

    @Override
    public int hashCode() {
        // Combines the same four fields that equal() compares with the usual 31 multiplier,
        // keeping hashCode consistent with equals; a null field contributes 0.
        int result = address != null ? address.hashCode() : 0;
        result = 31 * result + (familyStatus != null ? familyStatus.hashCode() : 0);
        result = 31 * result + incomeLevel;
        result = 31 * result + (carAvailable != null ? carAvailable.hashCode() : 0);
        return result;
    }

    private boolean equal(AdditionalSettingsData other) {
        // The enum fields are compared with ==, which is enough because each enum constant exists
        // as a single instance.
        return address.equals(other.address) && familyStatus == other.familyStatus && incomeLevel == other.incomeLevel && carAvailable == other.carAvailable;
    }
}
