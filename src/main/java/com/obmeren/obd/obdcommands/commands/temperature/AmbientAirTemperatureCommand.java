/*
 * Defines the ambient air temperature request, command text "01 46", with its stable name and a
 * display name read from string resources.
 */
package com.obmeren.obd.obdcommands.commands.temperature;

import android.content.Context;

import com.obmeren.obd.obdcommands.enums.AvailableCommandNames;

public class AmbientAirTemperatureCommand extends TemperatureCommand {

  public AmbientAirTemperatureCommand() {
    super("01 46");
  }
  /**
   * Accepts any TemperatureCommand, not only this subclass, and leaves all copying to the parent
   * constructor.
   */
  public AmbientAirTemperatureCommand(TemperatureCommand other) {
    super(other);
  }

  public String getName() {
    return AvailableCommandNames.AMBIENT_AIR_TEMP.getValue();
  }
  public String getCommandName(Context context) {
    return context.getString(AvailableCommandNames.AMBIENT_AIR_TEMP.getName());
  }

}
