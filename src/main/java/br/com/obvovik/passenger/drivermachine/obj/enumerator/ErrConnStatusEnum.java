package br.com.obvovik.passenger.drivermachine.obj.enumerator;

/**
 * Outcome of re-checking the active ride after a post got no answer: DIFF_STATUS means the server
 * state changed (the post arrived), SAME_STATUS that it did not.
 */
public enum ErrConnStatusEnum {
    DIFF_STATUS, SAME_STATUS
}
