/*
 * Plain holder with no logic: two registration flags, the time of the last attempt and the
 * registration id, each read and set only through its accessors.
 */
package br.com.obvovik.passenger.drivermachine.obj;

import java.util.Date;

/**
 * Registration state of this device with the server; registrationID is the user_id of requests.
 */
public class RegistroServidorObj {
    /**
     * A flag kept apart from registroServidorOk, so either can be true without the other.
     */
    private boolean GCMRegistroServidorOk;
    private boolean registroServidorOk;
    /**
     * Null until an attempt is recorded.
     */
    private Date ultimaTentativa;
    /**
     * LoginActivity and MessageController read this through ConfiguracaoObj and send it as
     * user_id. While it is null, their requests go out with no user_id.
     */
    private String registrationID;

    public boolean isGCMRegistroServidorOk() {
        return GCMRegistroServidorOk;
    }

    public void setGCMRegistroServidorOk(boolean GCMRegistroServidorOk) {
        this.GCMRegistroServidorOk = GCMRegistroServidorOk;
    }

    public boolean isRegistroServidorOk() {
        return registroServidorOk;
    }

    public void setRegistroServidorOk(boolean registroServidorOk) {
        this.registroServidorOk = registroServidorOk;
    }

    public Date getUltimaTentativa() {
        return ultimaTentativa;
    }

    public void setUltimaTentativa(Date ultimaTentativa) {
        this.ultimaTentativa = ultimaTentativa;
    }

    public String getRegistrationID() {
        return registrationID;
    }

    public void setRegistrationID(String registrationID) {
        this.registrationID = registrationID;
    }
}
