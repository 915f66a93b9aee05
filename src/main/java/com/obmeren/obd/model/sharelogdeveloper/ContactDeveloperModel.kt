/*
 * Holds the user's problem description and vehicle details, and formats them into an email body
 * with localized labels taken from string resources.
 */
package com.obmeren.obd.model.sharelogdeveloper

import android.content.Context
import com.obmeren.obd.R

class ContactDeveloperModel(
    var problem: String = "",
    var brand: String = "",
    var model: String = "",
    var year: String = "",
    var engine: String = ""
) {

    private val vehicleParametersRes = R.string.vehicle_parameters

    val problemRes = R.string.describe_problem
    val brandRes = R.string.vehicle_parameters_brand
    val modelRes = R.string.vehicle_parameters_model
    val yearRes = R.string.vehicle_parameters_year
    val engineRes = R.string.vehicle_parameters_engine

    /**
     * Builds the problem label and text, a blank line and the vehicle parameters heading. Each
     * field then gets one label, tab, value line, and empty fields still produce their label line.
     */
    fun shareLogsEmailMessage(context: Context): String {
        return "${context.getString(problemRes)}\n${problem}" +
                "\n\n${context.getString(vehicleParametersRes)}" +
                "\n${context.getString(brandRes)}\t${brand}" +
                "\n${context.getString(modelRes)}\t${model}" +
                "\n${context.getString(yearRes)}\t${year}" +
                "\n${context.getString(engineRes)}\t${engine}\n"
    }
}
