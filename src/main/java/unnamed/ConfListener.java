/*
 * Callbacks for conference listeners; RefreshTask calls onConfRefresh after a successful refresh.
 */
package unnamed;

import java.util.HashMap;

public interface ConfListener {

    /**
     * 刷新数据
     */
    public void onConfRefresh();
    /**
     * 更新数据
     */
    public void onConfData(HashMap<String,String> data);
}
