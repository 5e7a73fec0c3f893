package unnamed;

import java.io.Serializable;

/** One delivery address of the user (SettingRecGoodsActivity's rows, AddAddressActivity's "addressData"). */
public class AddressItem implements Serializable {
    public String addressId;
    public String name;
    public String mobile;
    public String areaInfo;
    public String areaCode;
    public String detail;
}
