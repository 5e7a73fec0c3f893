/*
 * Carries a request's outcome between the request classes and their callbacks: a status string, a
 * description, a result value written by setValues and read by getValue, and two untyped extra
 * slots.
 */
package unnamed;

public class ApiResult {
    private String status;
    private String desc;
    private Object values;
    private Object singleValue;
    private Object extra;
    private Object payload;

    public Object getPayload() {
        return payload;
    }

    public void setPayload(Object payload) {
        this.payload = payload;
    }

    public Object getExtra() {
        return extra;
    }

    public void setExtra(Object extra) {
        this.extra = extra;
    }
    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    /**
     * singleValue wins over values whenever both are set. A multi-argument call clears
     * singleValue, so getValue returns what the latest call stored.
     */
    public Object getValue() {
        if(singleValue != null){
            return singleValue;
        } else  if(values != null){
            return values;
        } else{
            return null;
        }
    }

    /**
     * One argument goes to singleValue and leaves values as it was. Zero or several arguments
     * clear singleValue and store the whole array, so setValues() makes getValue return an empty
     * array. A null array changes nothing.
     */
    public void setValues(Object... vals) {
        if(vals != null){
            if(vals.length == 1){
                singleValue = vals[0];
            } else{
                singleValue = null;
                values = vals;
            }
        }

    }
}
