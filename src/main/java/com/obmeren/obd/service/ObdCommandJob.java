/*
 * Pairs a UI command wrapper with a queue id and a lifecycle state, so the service's consumer
 * thread can run its command and report back. Jobs start NEW; the consumer sets RUNNING before
 * execution, sets an error state on failure, then calls onResult.
 */
package com.obmeren.obd.service;

import com.obmeren.obd.obdcommands.commands.ObdCommand;

/**
 * Each job is an AT or OBD-II Command that also holds a state.
 */
public class ObdCommandJob {
	private UiObdCommandWrapper commandWrapper;
	private Long id;
	private ObdCommandJobState state;
	private String errorMessage;

	/**
	 * Default ctor.
	 *
	 * @param commandWrapper a {@link UiObdCommandWrapper}.
	 */
	public ObdCommandJob(UiObdCommandWrapper commandWrapper) {
		this.commandWrapper = commandWrapper;
		state = ObdCommandJobState.NEW;
	}

	public ObdCommand getCommand() {
		return commandWrapper.getCommand();
	}

	/**
	 * Only RUNNING counts as success. Any other state reaches onError, with a null message when it
	 * was set through the one-argument setState, as with QUEUE_ERROR.
	 */
	public void onResult() {
		if (state == ObdCommandJobState.RUNNING) {
			commandWrapper.onResult();
		} else {
			commandWrapper.onError(errorMessage);
		}
	}

	public Long getId() {
		return id;
	}

	public ObdCommandJobState getState() {
		return state;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public void setState(ObdCommandJobState state) {
		this.state = state;
	}

	public void setState(ObdCommandJobState state, String errorMessage) {
		this.state = state;
		this.errorMessage = errorMessage;
	}

	public enum ObdCommandJobState {
		NEW,
		RUNNING,
		FINISHED,
		EXECUTION_ERROR,
		BROKEN_PIPE,
		QUEUE_ERROR,
		NOT_SUPPORTED
	}

}
