// Stand-in for the NXP MIFARE SDK's card type of the same role (renamed ClassicTag in the code; closed library): a card that CardListener is told about.
package unnamed;

public class ClassicTag {
}
