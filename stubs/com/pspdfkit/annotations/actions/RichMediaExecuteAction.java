// Plain stand-in for the proprietary PDF SDK (com.pspdfkit), written from the app's calls; not the SDK's code.
package com.pspdfkit.annotations.actions;

public class RichMediaExecuteAction extends Action {
    private final String command;
    private final String commandType;

    public RichMediaExecuteAction(String command, String commandType) {
        super(null);
        this.command = command;
        this.commandType = commandType;
    }

    public String getCommand() { return command; }

    public String getCommandType() { return commandType; }

    @Override
    public ActionType getType() {
        return ActionType.RICH_MEDIA_EXECUTE;
    }
}
