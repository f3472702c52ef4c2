package app.event;

/**
 * Input from outside the process, such as a media frame; a process gets it in onCommand.
 */
public class ExternalEvent extends ResponseMessage {
}
