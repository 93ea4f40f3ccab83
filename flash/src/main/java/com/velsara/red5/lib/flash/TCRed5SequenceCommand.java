/*
 * dispatchEvent runs execute on the Spring bean named by the event's red5Type; the base execute
 * does nothing, so each command subclasses this class.
 */
package com.velsara.red5.lib.flash;

import org.springframework.context.ApplicationContext;

/**
 * 命令分发: 按 red5Type 取出同名的命令 bean 并执行
 * 
 *
 */
public class TCRed5SequenceCommand {
	
	private ApplicationContext applicationContext;
	
	public void setApplicationContext(ApplicationContext applicationContext) {
		this.applicationContext = applicationContext;
	}
	
	public void dispatchEvent(TCRed5Event event) {
		// Needs setApplicationContext first; a name with no bean makes getBean throw.
		TCRed5SequenceCommand command = (TCRed5SequenceCommand) applicationContext.getBean(event.getRed5Type());
		command.execute(event);
	}
	
	/**
	 * 由各命令实现
	 */
	public void execute(TCRed5Event event) {
	}
}
