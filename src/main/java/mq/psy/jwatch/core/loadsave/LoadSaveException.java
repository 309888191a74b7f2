package mq.psy.jwatch.core.loadsave;

import java.awt.Component;

/**
 * An extension of <code>Exception</code> that captures
 * exceptions that occur during loading or saving.
 * Holds <code>Component</code> where this Exception
 * originated from and a topic, which is String
 * describing the context in which the Exception
 * occured.
 *
 *
 */
public class LoadSaveException extends Exception {

	// Originating component that caused the exception.
	protected Component component;

	// Used to identify where the Exception occured.
	protected String topic = "Loading / Saving";

	/**
	 * @return The <code>Component</code> associated
	 * with the occurrence of this exception.
	 */
	public Component getComponent() {
		return component;
	}

	/**
	 * @return The exception's topic.
	 */
	public String getTopic() {
		return topic;
	}

	/**
	 * Parameterless constructor.
	 */
	public LoadSaveException(){}

	/**
	 * Constructs an Exception.
	 * @param m The cause of the exception in String.
	 */
	public LoadSaveException(String m){
		super(m);
	}

	/**
	 * Constructs an Exception.
	 * @param m The cause of the exception in String.
	 * @param c The originating component.
	 * @param t The topic of the exception.
	 */
	public LoadSaveException(String m, Component c, String t){
		super(m);
		this.component = c;
		this.topic = t;
	}

}
