package br.com.obvovik.passenger.drivermachine.obj.telas;

/**
 * Keeps the photo shown for the current ride in memory; apagar drops it when no ride is active.
 */
public class FotoClienteBufferObj {
    private static FotoClienteBufferObj instance;
    private byte[] foto;

    private FotoClienteBufferObj() {}

    public static FotoClienteBufferObj getInstance() {
        if (instance == null) {
            instance = new FotoClienteBufferObj();
        }
        return instance;
    }

    public byte[] getFoto() {return foto;}
    public void setFoto(byte[] foto) {this.foto = foto;}

    public void apagar() {
        foto = null;
    }
}
