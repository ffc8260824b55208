package com.inet.pdfc.generator.model;

import java.util.Map;

/**
 * An element that carries data of its own, such as the target of a link ("Link") or the text of a note ("Comment").
 */
public interface HasCustomData {

    /**
     * @return the custom data by key, or null
     */
    public Map<String, String> getCustomData();
}
