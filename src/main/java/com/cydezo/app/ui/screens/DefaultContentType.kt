package com.cydezo.app.ui.screens

/** Tipo de conteúdo padrão dos itens: sempre nulo. */
object DefaultContentType : (Any?) -> Nothing? {
    /**
     * Ignores the item, so every item shares one content type.
     */
    override fun invoke(item: Any?): Nothing? = null
}
