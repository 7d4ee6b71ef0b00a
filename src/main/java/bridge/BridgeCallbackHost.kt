package bridge

import android.os.Bundle
import androidx.fragment.app.FragmentActivity
import com.valdano.intent.sdk.R
import core.ObjectFactory

/**
 * An activity that shows the pay page and receives its result through the NativeSDK bridge.
 */
abstract class BridgeCallbackHost : FragmentActivity() {

    val objectFactory: ObjectFactory by lazy { intent.getParcelableExtra<ObjectFactory>("data_factory")!! }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_b2b_pg)
    }

    abstract fun onWebViewResult(data: String?)
}
