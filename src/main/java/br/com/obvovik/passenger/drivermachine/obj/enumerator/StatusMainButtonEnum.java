/*
 * The states the footer's main button can be set to.
 */
package br.com.obvovik.passenger.drivermachine.obj.enumerator;

public enum StatusMainButtonEnum {
    MAPA, CALCULAR, AVANCAR, CONFIRMAR, CHAMAR, INFO, ENTRAR, CANCELAR
}
