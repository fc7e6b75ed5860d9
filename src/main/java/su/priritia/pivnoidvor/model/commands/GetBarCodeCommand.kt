/*
 * Starts a profile info request when constructed and passes the response, converted by
 * BarCodeModel.make, to the result callback on the main thread.
 */
package su.priritia.pivnoidvor.model.commands

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers
import su.priritia.pivnoidvor.helpers.icommand.ICommand
import su.priritia.pivnoidvor.model.BarCodeModel
import su.priritia.pivnoidvor.network.Api
import su.priritia.pivnoidvor.network.observers.LambdaSingle

//todo рефакторинг
class GetBarCodeCommand(
    private var result: ICommand<BarCodeModel>?
) : BaseCommand() {

    /**
     * Runs from BaseCommand's constructor; result is read only inside the consumer, when the
     * response arrives after construction, and a null result drops it. No error callback is passed
     * here.
     */
    override fun start() {
        Api.getInstance().mobile()
            .getProfileInfo()
            .observeOn(AndroidSchedulers.mainThread())
            .subscribe(
                LambdaSingle(consumer = {
                    result?.exec(BarCodeModel.make(it))
                })
            )


    }

}
