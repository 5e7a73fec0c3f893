package unnamed;

/** A contact handed over from a scanned QR code. */
public class ContactInfo {
    public String id;
    public String name;
    public boolean fromQrCode;
}
