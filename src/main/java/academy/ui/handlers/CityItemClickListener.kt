/*
 * When the user picks a city string from the adapter, hides the keyboard and sets selectedCityId
 * on CompleteProfileActivity to the pkCityId of the city whose name matches the picked string,
 * ignoring case.
 */
package academy.ui.handlers

import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import app.common.AppUtils
import com.norvirex.academy.activity.CompleteProfileActivity

class CityItemClickListener(val activity: CompleteProfileActivity, val adapter: ArrayAdapter<*>) : AdapterView.OnItemClickListener {
    override fun onItemClick(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
        AppUtils.hideActivityKeyboard(activity)
        // The loop does not stop at a match, so with duplicate names the last matching city wins;
        // with no match, selectedCityId keeps its previous value.
        for (city in activity.cities!!) {
            if ((adapter.getItem(position)!! as String).equals(city.cityName, ignoreCase = true)) {
                activity.selectedCityId = city.pkCityId
            }
        }
    }


}
