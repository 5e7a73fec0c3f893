// Stand-in for the NXP MIFARE SDK's SAM interface (renamed SamInterface in the code; closed library); nothing calls SamCard through it.
package unnamed;

public interface SamInterface {
}
