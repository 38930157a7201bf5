package rl.ai.sdk.model;

/**
 * Has no fields or methods.
 */
public class Word {
}
