/*
 * Asks Android for the storage permissions that StoragePermissions derives from an action, file
 * types and creator, and reduces the outcome to one Boolean. Before launching,
 * getSynchronousResult checks each permission already held and answers true at once if none are
 * needed or all are granted. Otherwise it returns null, so createIntent builds the system request.
 * parseResult yields true only when every returned grant result is granted.
 */
package app.permission

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager.PERMISSION_GRANTED
import androidx.activity.result.contract.ActivityResultContract
import androidx.activity.result.contract.ActivityResultContract.SynchronousResult
import androidx.core.content.ContextCompat.checkSelfPermission
import com.google.modernstorage.permissions.StoragePermissions

class MultiplePermissionsContract : ActivityResultContract<MultiplePermissionsContract.Input, Boolean>() {

    /**
     * @param createdBy 请求方式
     * @param types 请求权限
     * @param action 请求作用
     */

    class Input(
        val action: StoragePermissions.Action,
        val types: List<StoragePermissions.FileType>,
        val createdBy: StoragePermissions.CreatedBy
    )

    override fun createIntent(context: Context, input: Input): Intent {
        return Intent("androidx.activity.result.contract.action.REQUEST_PERMISSIONS")
            .putExtra("androidx.activity.result.contract.extra.PERMISSIONS", StoragePermissions.getPermissions(input.action, input.types, input.createdBy).toTypedArray())
    }

    override fun getSynchronousResult(
        context: Context,
        input: Input
    ): SynchronousResult<Boolean>? {

        // The same list is built again in createIntent.
        val needRequestPermissions = StoragePermissions.getPermissions(input.action, input.types, input.createdBy)

        // An empty list counts as granted, so no request is launched.
        if (needRequestPermissions.isEmpty()) {
            return SynchronousResult(true)
        }

        needRequestPermissions.forEach { permission ->
            if (checkSelfPermission(
                    context,
                    permission
                ) != PERMISSION_GRANTED
            ) {
                // forEach is inline, so this return exits getSynchronousResult itself, not just
                // the lambda.
                return null  //检测失败，执行下一方法
            }
        }

        return SynchronousResult(true)
    }

    override fun parseResult(resultCode: Int, intent: Intent?): Boolean {
        if (resultCode != Activity.RESULT_OK) {
            return false
        }
        if (intent == null) {
            return false
        }
        val permissions = intent.getStringArrayExtra("androidx.activity.result.contract.extra.PERMISSIONS")
        val grantResults = intent.getIntArrayExtra("androidx.activity.result.contract.extra.PERMISSION_GRANT_RESULTS")
        // Missing extras or an empty result array, as when the request is interrupted, count as
        // denial.
        if (grantResults == null || permissions == null || grantResults.isEmpty()) {
            return false
        }
        // Only the grant codes are checked; the permissions array is just required to be present.
        for (grantResult in grantResults) {
            if (grantResult != PERMISSION_GRANTED) {
                return false
            }
        }

        return true
    }
}
