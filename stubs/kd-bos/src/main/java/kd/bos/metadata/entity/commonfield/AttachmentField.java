package kd.bos.metadata.entity.commonfield;

/** Stand-in for the designer metadata of an attachment field. */
public class AttachmentField extends Field {

    public void setMaxAtmCount(int maxAtmCount) {
        props.put("maxAtmCount", maxAtmCount);
    }

    public void setExtendName(String extendName) {
        props.put("extendName", extendName);
    }

    public void setTableName(String tableName) {
        props.put("tableName", tableName);
    }
}
