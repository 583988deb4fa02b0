package ru.priridex.cesar.home.model.response;

/**
 * Reply of the user-id and contact operations: the same "State"/"Description" body as
 * OperationResultState.
 */
public class OperationResult extends OperationResultState {
}
