package kd.bos.dataentity;

/** Stand-in: options of a Cosmic save operation (none are used). */
public class OperateOption {
    public static OperateOption create() {
        return new OperateOption();
    }
}
