// Stand-in for the NXP MIFARE SDK's response APDU (renamed ApduResponse in the code; closed library): the two status bytes of an answer.
package unnamed;

public class ApduResponse {
    public byte sw1;
    public byte sw2;

    public void parse(byte[] response) {
        sw1 = response[response.length - 2];
        sw2 = response[response.length - 1];
    }
}
