/* The OAID SDK's native library msaoaidsec: an empty stand-in, so that System.loadLibrary finds it. */
