// Stand-in for the NXP MIFARE SDK's card listener (renamed CardListener in the code; closed library): NfcCardLibrary calls the method of the card type it found.
package unnamed;

import android.nfc.Tag;

public interface CardListener {
    void onUltraLightTag(UltralightTag tag);

    void onUltraLightCTag(UltralightCTag tag);

    void onUltraLightEV1Tag(UltralightEV1Tag tag);

    void onClassicTag(ClassicTag tag);

    void onClassicEV1Tag(ClassicEV1Tag tag);

    void onDESFireEV1Tag(DesfireEV1Tag tag);

    void onPlusTag(PlusTag tag);

    void onPlusSL1Tag(PlusSL1Tag tag);

    void onICodeSLITag(ICodeSLITag tag);

    void onICodeSLILTag(ICodeSLILTag tag);

    void onICodeSLISTag(ICodeSLISTag tag);

    void onICodeSLIXTag(ICodeSLIXTag tag);

    void onICodeSLIXLTag(ICodeSLIXLTag tag);

    void onICodeSLIXSTag(ICodeSLIXSTag tag);

    void onICodeSLIX2Tag(ICodeSLIX2Tag tag);

    void onNTag203xTag(NTag203xTag tag);

    void onNTag210Tag(NTag210Tag tag);

    void onNTag213215216Tag(NTag213215216Tag tag);

    void onNTag213F216FTag(NTag213F216FTag tag);

    void onNTagI2CTag(NTagI2CTag tag);

    void onNTagI2CPlusTag(NTagI2CPlusTag tag);

    void onNfcUnsupported(Tag tag);
}
