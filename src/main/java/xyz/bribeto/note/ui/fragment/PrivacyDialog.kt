/*
 * Shows a privacy policy dialog that the user can't dismiss without choosing, with clickable
 * policy links, and reports accept or decline to listeners supplied by the caller. Callers use the
 * companion show function, which creates a new instance, stores both listeners on it and shows it.
 * onCreateView inflates the layout, wires both buttons and builds the styled body text. onStart
 * clears the window background. Each button handler dismisses the dialog first and then calls its
 * listener.
 */
package xyz.bribeto.note.ui.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import xyz.bribeto.note.annotation.ProguardKeep
import xyz.bribeto.note.databinding.DialogPrivacyBinding
import xyz.bribeto.note.util.SpanUtils

class PrivacyDialog : DialogFragment() {
    /**
     * Set only by show. If the dialog is created any other way this stays null, and the safe call
     * in the handler skips it, so the button only dismisses.
     */
    private var okListener: View.OnClickListener? = null
    private var cancelListener: View.OnClickListener? = null

    /**
     * Assigned in onCreateView. Reading it before the view is created throws.
     */
    private lateinit var binding: DialogPrivacyBinding

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = DialogPrivacyBinding.inflate(inflater, container, false)
        // secondButton acts as accept and firstButton as decline. The method references turn the
        // private handlers into OnClickListener instances.
        binding.secondButton.setOnClickListener(::onOkClick)
        binding.firstButton.setOnClickListener(::onCancelClick)

        // Each append adds a run of text, and the chain ends with create(). The result becomes the
        // body text below.
        val builder = SpanUtils()
            .append("欢迎您访问我们的产品").append("蜜蜂便签。")
            .newLine().append("请您阅读并同意")
            .append("《蜜蜂便签隐私政策》")
            .setClickSpan(object : ClickableSpan() {
                // Opens the policy page through WebviewFragment with the tapped view's context, so
                // the span holds no reference to the dialog itself.
                override fun onClick(widget: View) {
                    WebviewFragment.start(
                        widget.context,
                        "https://notes.example/note-help/privacy-zh.html"
                    )
                }
            }).append("点击阅读")
            .append("《蜜蜂便签隐私政策》，")
            .setClickSpan(object : ClickableSpan() {
                override fun onClick(widget: View) {
                    WebviewFragment.start(
                        widget.context,
                        "https://notes.example/note-help/privacy-zh.html"
                    )
                }
            })
            .append("特向您说明如下：\n\n蜜蜂便签 （包括App等产品提供的服务，以下简称“产品和服务”）是由 示例开发团队 （以下简称“我们”）开发并运营的。 确保用户的数据安全和隐私保护是我们的首要任务， 本隐私政策载明了您访问和使用我们的产品和服务时所收集的数据及其处理方式。 \n\n请您在继续使用我们的产品前务必认真仔细阅读并确认充分理解本隐私政策全部规则和要点， 一旦您选择使用，即视为您同意本隐私政策的全部内容，同意我们按其收集和使用您的相关信息。  如您不同意相关协议或其中的任何条款的，您应停止使用我们的产品和服务。  \n\n本隐私政策帮助您了解以下内容： \n一、我们如何收集和使用您的个人信息；\n二、我们如何存储和保护您的个人信息；\n三、我们如何共享、转让、公开披露您的个人信息；\n四、应用权限获取及用途\n五、联系我们\n\n")
            .append("一、我们如何收集和使用您的个人信息  \n")
            .newLine()
            .append("个人信息是指以电子或者其他方式记录的能够单独或者与其他信息， 结合识别特定自然人身份或者反映特定自然人活动情况的各种信息。 我们根据《中华人民共和国网络安全法》和《信息安全技术个人信息安全规范》（GB/T 35273-2017） 以及其它相关法律法规的要求，并严格遵循正当、合法、必要的原则， 出于您使用我们提供的服务和/或产品等过程中而收集和使用您的个人信息。  \n\n为接受我们全面的产品服务，您应首先注册一个用户账号，我们将通过它记录相关的数据。 您所提供的所有信息均来自于我们从第三方合作伙伴获取的数据。 您准备使用的账户名、密码、您本人的联系方式， 我们可能通过发短信或者邮件的方式来验证您的身份是否有效。  \n\n")
            .append("二、我们如何存储和保护您的个人信息\n")
            .newLine()
            .append("作为一般规则，我们仅在实现信息收集目的所需的时间内保留您的个人信息。 我们会在对于管理与您之间的关系严格必要的时间内保留您的个人信息 （例如，当您开立帐户，从我们的产品获取服务时）。 出于遵守法律义务或为证明某项权利或合同满足适用的诉讼时效要求的目的， 我们可能需要在上述期限到期后保留您存档的个人信息，并且无法按您的要求删除。  \n\n我们使用符合业界标准的安全防护措施保护您提供的个人信息，并加密其中的关键数据， 防止其遭到未经授权访问、公开披露、使用、修改、损坏或丢失。我们会采取一切合理可行的措施，保护您的个人信息。 我们会使用加密技术确保数据的保密性；我们会使用受信赖的保护机制防止数据遭到恶意攻击。  \n\n我们仅在为提供蜜蜂便签及服务之目的所必需的期间内保留你的付款记录信息，在收到您的微信或支付宝账号注销的通知后，我们将定期对你的个人信息进行删除或匿名化处理。\n\n")
            .append("三、我们如何共享、转让、公开披露您的个人信息\n")
            .newLine()
            .append("在管理我们的日常业务活动所需要时，为追求合法利益以更好地服务客户， 我们将合规且恰当的使用您的个人信息。出于对业务和各个方面的综合考虑， 我们仅自身使用这些数据，不与任何第三方分享。  \n\n我们可能会根据法律法规规定，或按政府主管部门的强制性要求，对外共享您的个人信息。 在符合法律法规的前提下，当我们收到上述披露信息的请求时，我们会要求必须出具与之相应的法律文件，如传票或调查函。 我们坚信，对于要求我们提供的信息，应该在法律允许的范围内尽可能保持透明。 \n\n在以下情形中，共享、转让、公开披露您的个人信息无需事先征得您的授权同意： \n1、与国家安全、国防安全直接相关的；\n2、与犯罪侦查、起诉、审判和判决执行等直接相关的；\n3、出于维护您或其他个人的生命、财产等重大合法权益但又很难得到本人同意的；\n4、您自行向社会公众公开的个人信息； \n5、从合法公开披露的信息中收集个人信息的，如合法的新闻报道、政府信息公开等渠道。\n6、根据个人信息主体要求签订和履行合同所必需的； \n7、用于维护所提供的产品或服务的安全稳定运行所必需的，例如发现、处置产品或服务的故障；\n8、法律法规规定的其他情形。\n\n")
            .append("四、应用权限获取及用途\n").newLine()
            .append("在使用蜜蜂便签，我们会获取你安卓设备的部分权限。我们主要会获取的权限以及对应的用途如下： \n序号 | \t权限名称 | \t获取方式 | \t获取该权限的目的\n")
            .append("1、\t控制震动 | \t静默获取 | \t允许应用控制震动器以达到提醒目的\n2、\t查看网络连接 | \t静默获取 | \t允许应用查看网络连接相关信息\n3、\t拥有完全的网络访问权限 | \t静默获取 | \t允许该应用创建网络套接字和使用自定义网络协议，例如后台发送产品监测数据。\n4、\t防止手机休眠 | \t静默获取 | \t允许应用防止手机进入休眠状态\n5、\t摄像头权限 | \t使用拍照时请求 | \t编辑日记时添加照片和拍照\n6、\t读sdcard存储权限 | \t使用时请求 | \t编辑日记时添加照片\n7、\t写sdcard存储权限 | \t使用时请求 | \t编辑日记时添加照片，分享日记时保存图片到本地\n\n")
            .newLine().append("五、联系我们\n").newLine()
            .append("随着产品的更新迭代，蜜蜂便签可能会不时增加、调整、删除相关功能。我们会在产品收集、处理用户信息的策略发生重大变更时，更新此隐私说明，为用户了解我们的信息处理策略提供最大便利。如您在在阅读过程中，对本政策有任何疑问，可联系我们的负责人进行咨询。\n公司名称：样例开发团队\n联系邮箱：contact@notes.example\n\n我们一般会在15天内对您的反馈作出答复。 \n\n更新日期：2022年11月16日 ")
            .create()

        binding.bodyView.text = builder
        // TextView only passes taps on to ClickableSpan when a LinkMovementMethod is installed.
        // Without it, both policy links would do nothing.
        binding.bodyView.movementMethod = LinkMovementMethod.getInstance()

        return binding.root
    }

    override fun onStart() {
        super.onStart()
        // The window exists only once the dialog has been created, hence the safe calls here in
        // onStart. Making both the window and its decor view transparent removes the default
        // dialog frame, so only the layout's own background shows.
        dialog?.window?.let { window ->
            window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            window.decorView?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Turns off dismissal by the back key and by outside touches, so the dialog closes only
        // through one of the two buttons.
        dialog?.setCancelable(false)
    }

    private fun onOkClick(view: View) {
        // Dismisses before calling the listener. Whatever the listener starts, such as another
        // screen or dialog, then happens with this dialog already being removed.
        dismiss()
        okListener?.onClick(view)
    }

    private fun onCancelClick(view: View) {
        // Follows the same order as onOkClick: dismiss first, then notify the decline listener.
        dismiss()
        cancelListener?.onClick(view)
    }

    companion object {
        @ProguardKeep
        private const val warning =
            "警告！根据网络安全法，破解、盗版、编译重打包应用属于违法行为，已经有多起相关的犯罪案例，切勿以身犯险！！！"

        /**
         * JvmStatic lets Java callers write PrivacyDialog.show directly. Every call builds a new
         * instance, so calling it twice puts two dialogs on screen.
         */
        @JvmStatic
        fun show(
            fragmentManager: FragmentManager,
            onOKCallBack: View.OnClickListener,
            onCancelCallBack: View.OnClickListener
        ) {
            val dialog = PrivacyDialog()
            dialog.okListener = onOKCallBack
            dialog.cancelListener = onCancelCallBack
            // The fully qualified class name serves as the fragment tag, so the shown dialog can
            // be found again with findFragmentByTag.
            dialog.show(fragmentManager, PrivacyDialog::class.java.name)
        }
    }
}
