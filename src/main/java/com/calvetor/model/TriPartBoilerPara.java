/*
 * Pairs one int option_key with one int option_value, behind plain accessors.
 */
package com.calvetor.model;

public class TriPartBoilerPara {
    /**
     * The only constructor, so every instance starts with both values set; the setters can change
     * either one later.
     */
    public TriPartBoilerPara(int option_key, int option_value){
        this.option_key = option_key;
        this.option_value = option_value;
    }
    private int option_key;
    private int option_value;

    public int getOption_key() {
        return option_key;
    }

    public int getOption_value() {
        return option_value;
    }

    public void setOption_key(int option_key) {
        this.option_key = option_key;
    }

    public void setOption_value(int option_value) {
        this.option_value = option_value;
    }
}
