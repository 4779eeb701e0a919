/*
 * Holds one milestone's number, title, text, achieved state and two image names.
 */
package app.streak

data class StreaksDataModel(val number: Int, val title: String, val description: String, val isAchieved: Boolean, val image: String, val realImage: String)
