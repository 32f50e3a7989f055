/*
 * Builds the fragment's binding from its already inflated root view, so it works only after
 * onCreateView returns.
 */
package xyz.bribeto.note.ui.fragment

import xyz.bribeto.note.databinding.FragmentBackupSettingBinding

class BackupSettingsFragmentBindingFactory : (BackupSettingsFragment) -> FragmentBackupSettingBinding {

    override fun invoke(fragment: BackupSettingsFragment): FragmentBackupSettingBinding = FragmentBackupSettingBinding.bind(fragment.requireView())

}
