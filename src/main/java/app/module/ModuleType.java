package app.module;

/**
 * Names of the module types; a module's saved "type" is one of them. (The camera, video source and
 * Telegram bot types are added by their own issues.)
 */
public enum ModuleType {
    System,
    Repeater,
    TelegramBot,
    VoicePlayback,
    AudioDecoder,
    DeviceCameras
}
