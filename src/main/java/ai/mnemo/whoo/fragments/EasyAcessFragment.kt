/*
 * Only supplies an onboarding page's layout and keeps no state or logic, since the hosting
 * activity drives every change.
 */
package ai.mnemo.whoo.fragments

import ai.mnemo.whoo.R
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment

/**
 * The second onboarding page of WelcomeActivity's pager; the activity swaps the image and skip controls.
 */
class EasyAcessFragment : Fragment() {
    /**
     * The fragment manager adds the returned view to the container, so attachToRoot stays false.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_easyacess, container, false)
    }
}
