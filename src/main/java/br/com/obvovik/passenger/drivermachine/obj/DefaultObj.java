package br.com.obvovik.passenger.drivermachine.obj;

import java.io.Serializable;

/**
 * Base of every request and reply: the reply's {"success", "message"} plus the ids that most
 * requests carry (Gson includes these superclass fields under the same names).
 */
public class DefaultObj implements Serializable {
    private boolean success;
    private String message;
    private String user_id;
    private String cliente_id;

    public boolean isSuccess() {
        return success;
    }

    public String getMessage() {
        return message;
    }

    public String getUser_id() {
        return user_id;
    }

    public void setUser_id(String user_id) {
        this.user_id = user_id;
    }

    public String getCliente_id() {
        return cliente_id;
    }

    public void setCliente_id(String cliente_id) {
        this.cliente_id = cliente_id;
    }
}
