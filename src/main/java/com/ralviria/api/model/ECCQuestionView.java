/*
 * Holds a question id and its text, filled from a response map by instanceFromDictionary through
 * the inherited setAttributesFromDictionary.
 */
package com.ralviria.api.model;

import com.gartefen.api.response.RSResponseBase;

import java.util.TreeMap;

public class ECCQuestionView extends RSResponseBase {
	public String questionID;
	public String question;

    public static ECCQuestionView instanceFromDictionary(TreeMap<String, Object> objectMap) {
        ECCQuestionView question = new ECCQuestionView();
        setAttributesFromDictionary(objectMap, question);
        return question;
    }

}
