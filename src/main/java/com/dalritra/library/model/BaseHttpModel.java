/*
 * Serializable base for response models, holding the respCode and message strings its subclasses
 * share.
 */
package com.dalritra.library.model;

import java.io.Serializable;

/**
 * HTTP  实体基类
 */
public class BaseHttpModel implements Serializable {

    public String respCode;

    public String message;
}
