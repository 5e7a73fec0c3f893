package unnamed;

/** A department's circle: the IM group room of the departments under parentId. */
public class CircleRoom {
    public String roomId;
    public String deptId;
    public String parentId;
}
