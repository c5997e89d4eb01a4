/*
 * When a city is picked, hides the keyboard and sets the activity's cityId to the pkCityId of the
 * city whose name matches the picked adapter text, ignoring case.
 */
package academy.ui.handlers

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import app.common.AppUtils
import com.norvirex.academy.activity.AddAcademyActivityKt

class CitySelectListener(private val activity : AddAcademyActivityKt, private val adapter: ArrayAdapter<*>) : AdapterView.OnItemClickListener{
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppUtils.hideActivityKeyboard(activity)
        // If no name matches, cityId keeps its previous value; if names repeat, the last match
        // wins because the loop does not stop early.
        for (city in activity.cities!!) {
            if ((adapter.getItem(position)!! as String) //name
                .equals(city.cityName, true)) {
                activity.cityId = city.pkCityId //id
            }
        }
    }
}
