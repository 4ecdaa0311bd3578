package ai.mnemo.whoo.helpers

class ValidatePairingCode {
    companion object {
        // A pairing code is exactly 34 ASCII letters or digits.
        fun validatePairingCode(pairingCode: String): Boolean {
            // matches() needs the whole string to fit, so 35 characters fail.
            val regex = Regex("[A-Za-z0-9]{34}")
            return regex.matches(pairingCode)
        }
    }
}
