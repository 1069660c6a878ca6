package kd.bos.entity.property;

import kd.bos.dataentity.entity.LocaleString;
import kd.bos.dataentity.metadata.IDataEntityProperty;

/** Stand-in for a text property of an entity type. */
public class TextProp implements IDataEntityProperty {
    private String name;
    private LocaleString displayName;
    private boolean password;
    private boolean dbIgnore;
    private String alias;

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setDisplayName(LocaleString displayName) {
        this.displayName = displayName;
    }

    public void setPassword(boolean password) {
        this.password = password;
    }

    public void setDbIgnore(boolean dbIgnore) {
        this.dbIgnore = dbIgnore;
    }

    public void setAlias(String alias) {
        this.alias = alias;
    }
}
