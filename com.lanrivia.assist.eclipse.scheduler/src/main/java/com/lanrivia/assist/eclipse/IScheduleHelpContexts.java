/*
 * Collects the help context ids that scheduler pages attach through the workbench help system;
 * ExitWorkbenchPage attaches SCHEDULER_EXIT_WORKBENCH_TASK_PAGE to its controls. There is one id
 * for the view and one for each of five task pages: message, exit workbench, Java program,
 * external program and workbench action.
 */
package com.lanrivia.assist.eclipse;

/**
 * Help context ids. Each is the prefix plus a suffix, e.g. SCHEDULER_VIEW is
 * "com.lanrivia.assist.eclipse.scheduler_view_context".
 */
public interface IScheduleHelpContexts
{
	static final String PREFIX = "com.lanrivia.assist.eclipse" + ".";
	
	static final String SCHEDULER_VIEW = PREFIX + "scheduler_view_context"; 
	
	static final String SCHEDULER_MESSAGE_TASK_PAGE =  PREFIX + "scheduler_message_task_page_context"; 
	static final String SCHEDULER_EXIT_WORKBENCH_TASK_PAGE =  PREFIX + "scheduler_exit_workbench_task_page_context"; 
	static final String SCHEDULER_JAVA_PROGRAM_TASK_PAGE =  PREFIX + "scheduler_java_program_task_page_context"; 
	static final String SCHEDULER_EXTERNAL_PROGRAM_TASK_PAGE =  PREFIX + "scheduler_external_program_task_page_context"; 
	static final String SCHEDULER_WORKBENCH_ACTION_TASK_PAGE =  PREFIX + "scheduler_workbench_action_task_page_context"; 
}
