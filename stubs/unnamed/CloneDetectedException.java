// Stand-in for the NXP MIFARE SDK's clone-detection exception (renamed CloneDetectedException in the code; closed library).
package unnamed;

public class CloneDetectedException extends RuntimeException {
}
