/*
 * Accepts three result shapes: trans_result pairs, sentences, or a two-level array of
 * YDTransResult. isValid reports whether any one of them carries data.
 */
package com.z28j.gson.model;

public class TranslateResult {
    public class Sentence {
        public int backend;
        public String orig;
        public String trans;
    }

    public class TransResult {
        public String src;
        public String dst;
    }

    public String src;
    public String from;
    public String to;
    public TransResult[] trans_result;
    public Sentence[] sentences;

    public class YDTransResult {
        public String src;
        public String tgt;
    }
    public YDTransResult[][] translateResult;

    public boolean isValid() {
        // The checks run in order and stop at the first non-empty array. An outer translateResult
        // of length one counts even when its inner array is empty or null.
        if (trans_result != null && trans_result.length > 0) {
            return true;
        } else if (sentences != null && sentences.length > 0) {
            return true;
        } else if (translateResult != null && translateResult.length > 0) {
            return true;
        }
        return false;
    }
}
