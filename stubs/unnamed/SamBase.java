// Stand-in for the NXP MIFARE SDK's SAM base class (renamed SamBase in the code; closed library); SamCard uses none of its members.
package unnamed;

public abstract class SamBase {
}
