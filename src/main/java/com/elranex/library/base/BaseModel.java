/*
 * A base class for serializable data models, with a long id and an abstract validity check. The
 * static isCorrect treats null as invalid and otherwise asks the model itself.
 */
package com.elranex.library.base;

import java.io.Serializable;

/**
 * 数据模型基类，fastjson 可直接读写
 */
public abstract class BaseModel implements Serializable {
    /**
     * A fixed serialVersionUID keeps already-serialized data readable after compatible changes to
     * the class.
     */
    private static final long serialVersionUID = 1L;

    protected long id;

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    /**
     * 数据是否可用，子类按自己的字段判断
     */
    protected abstract boolean isCorrect();

    /**
     * @return model != null && model.isCorrect()
     */
    public static boolean isCorrect(BaseModel model) {
        return model != null && model.isCorrect();
    }
}
