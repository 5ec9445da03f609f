package br.com.obvovik.passenger.drivermachine.servico.core;

/**
 * Common type of every service callback.
 */
public interface BaseCallback {
}
