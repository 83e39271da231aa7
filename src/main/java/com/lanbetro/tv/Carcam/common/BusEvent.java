/*
 * Carries one message on the event bus: the text names it, and the four optional fields are set
 * later through setters, so a receiver must expect null in any field the sender left unset.
 */
package com.lanbetro.tv.Carcam.common;

/**
 * An event on the EventBus, named by its text; camera messages carry their fields.
 */
public class BusEvent {
    private String text;
    private String model;
    private String servermac;
    private String romversion;
    /**
     * TCPCommService stores the whole received JSON line here, so receivers can read keys that
     * this class has no field for.
     */
    private String jsonUpdate;

    public BusEvent(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public String getModel() {
        return model;
    }

    public void setModel(String model) {
        this.model = model;
    }

    public String getServermac() {
        return servermac;
    }

    public void setServermac(String servermac) {
        this.servermac = servermac;
    }

    public String getRomversion() {
        return romversion;
    }

    public void setRomversion(String romversion) {
        this.romversion = romversion;
    }

    public String getJsonUpdate() {
        return jsonUpdate;
    }

    public void setJsonUpdate(String jsonUpdate) {
        this.jsonUpdate = jsonUpdate;
    }
}
