/*
 * @JvmField exposes each manager object as a static field for Java callers.
 */
package com.lansanex.yiboapp.manager

object ManagerFactory {
    @JvmField val forumManager = ForumManager
    @JvmField val gameManager = GameManager
    @JvmField val routesManager = RoutesManager
    @JvmField val userManager = UserManager

    fun getForumManager(): ForumManager = forumManager
}
