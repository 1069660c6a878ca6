package kd.bos.entity;

import kd.bos.dataentity.entity.LocaleString;

/** Stand-in for the tips shown beside a field. */
public class Tips {
    private String type;
    private LocaleString title;
    private LocaleString content;
    private boolean link;

    public void setType(String type) {
        this.type = type;
    }

    public void setTitle(LocaleString title) {
        this.title = title;
    }

    public void setContent(LocaleString content) {
        this.content = content;
    }

    public void setLink(boolean link) {
        this.link = link;
    }
}
