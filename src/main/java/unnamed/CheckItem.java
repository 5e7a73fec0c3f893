/*
 * Holds one list row's fixed label and its changeable checked flag.
 */
package unnamed;

public class CheckItem{
	public final String label;
	public boolean checked;
	public CheckItem(String label,boolean checked){
		this.label=label;
		this.checked=checked;
	}	
	
}
