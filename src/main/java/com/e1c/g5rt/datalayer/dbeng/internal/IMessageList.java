package com.e1c.g5rt.datalayer.dbeng.internal;

import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;
import com.e1c.g5.i18n.RuString;

/**
 * Messages to the user.
 */
@Localizable
interface IMessageList
{
    IMessageList Messages = LocalizableFactory.create(IMessageList.class);

    // Невозможно получить соединение, т. к. соединение используется в режиме ручного управления транзакциями.
    @RuString("Невозможно получить соединение, т. к. соединение используется в режиме ручного управления транзакциями.")
    String connection_using_in_not_auto_commit_mode();

    // Невозможно отключить режим auto-commit, т. к. данным соединением пользуются несколько потребителей.
    @RuString("Невозможно отключить режим auto-commit, т. к. данным соединением пользуются несколько потребителей.")
    String off_auto_commit_mode_error();

    // Соединение поддерживает работу только в эксклюзивном режиме.
    @RuString("Соединение поддерживает работу только в эксклюзивном режиме.")
    String connection_support_only_exclusive_mode();
}
