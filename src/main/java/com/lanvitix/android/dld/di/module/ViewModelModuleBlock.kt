/*
 * Fills a Koin module with one factory entry for each of 38 view model classes, all bound to the
 * root scope. The single invoke method runs the same three steps per class: it wraps a builder
 * object in a BeanDefinition, wraps that definition in a FactoryInstanceFactory, and stores the
 * factory in the module under a key made from the class, a null qualifier and the root scope
 * qualifier. The blocks share no state except the module they write into, and none reads another's
 * result, so their order matters only if two of them produce the same key. No view model is built
 * while this runs; instances appear only later, when the container is asked for one of these
 * types. The file-level suppression turns off the compiler check that rejects references to
 * members not visible outside Koin, which the key and mapping calls depend on.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package com.lanvitix.android.dld.di.module

import com.lanvitix.android.dld.ui.complain.add.AddComplainViewModel
import com.lanvitix.android.dld.ui.complain.detail.comment.CommentViewModel
import com.lanvitix.android.dld.ui.complain.detail.staff.ComplainDetailStaffViewModel
import com.lanvitix.android.dld.ui.complain.detail.user.ComplainDetailViewModel
import com.lanvitix.android.dld.ui.complain.history.ComplainHistoryViewModel
import com.lanvitix.android.dld.ui.complain.inbox.ComplainInboxViewModel
import com.lanvitix.android.dld.ui.contact.ContactViewModel
import com.lanvitix.android.dld.ui.content.event.calendar.EventCalendarViewModel
import com.lanvitix.android.dld.ui.content.event.detail.EventDetailViewModel
import com.lanvitix.android.dld.ui.content.event.list.EventListViewModel
import com.lanvitix.android.dld.ui.content.event.pager.EventPagerViewModel
import com.lanvitix.android.dld.ui.content.knowledge.KnowledgeListViewModel
import com.lanvitix.android.dld.ui.content.news.NewsViewModel
import com.lanvitix.android.dld.ui.content.news.detail.NewsDetailViewModel
import com.lanvitix.android.dld.ui.content.news.list.NewsListViewModel
import com.lanvitix.android.dld.ui.content.noti.NotificationViewModel
import com.lanvitix.android.dld.ui.content.noti.detail.NotificationDetailViewModel
import com.lanvitix.android.dld.ui.content.popup.PopUpViewModel
import com.lanvitix.android.dld.ui.content.service.detail.ServiceDetailViewModel
import com.lanvitix.android.dld.ui.content.service.list.ServiceListViewModel
import com.lanvitix.android.dld.ui.content.service.mapcate.ServiceMapCateViewModel
import com.lanvitix.android.dld.ui.content.service.mapcate.map.ServiceMapViewModel
import com.lanvitix.android.dld.ui.content.service.pager.ServicePagerViewModel
import com.lanvitix.android.dld.ui.form.farm.FarmViewModel
import com.lanvitix.android.dld.ui.form.farm.addedit.FarmAddEditViewModel
import com.lanvitix.android.dld.ui.form.farm.list.FarmListViewModel
import com.lanvitix.android.dld.ui.form.history.FormHistoryViewModel
import com.lanvitix.android.dld.ui.main.MainViewModel
import com.lanvitix.android.dld.ui.service.PublicServiceViewModel
import com.lanvitix.android.dld.ui.splash.SplashViewModel
import com.lanvitix.android.dld.ui.user.changepass.ChangePassViewModel
import com.lanvitix.android.dld.ui.user.editprofile.EditProfileViewModel
import com.lanvitix.android.dld.ui.user.editstaff.EditStaffViewModel
import com.lanvitix.android.dld.ui.user.forgetpass.ForgotPassViewModel
import com.lanvitix.android.dld.ui.user.link.LinkViewModel
import com.lanvitix.android.dld.ui.user.login.LoginViewModel
import com.lanvitix.android.dld.ui.user.profile.ProfileViewModel
import com.lanvitix.android.dld.ui.user.register.RegisterViewModel

import org.koin.core.definition.BeanDefinition
import org.koin.core.definition.Kind
import org.koin.core.definition.indexKey
import org.koin.core.instance.FactoryInstanceFactory
import org.koin.core.module.Module
import org.koin.core.registry.ScopeRegistry

/**
 * Registers every view model of the app with a Koin module as a factory bound in the root scope.
 * Each block repeats the same three steps, so a new view model needs a new block of the same shape
 * and an import; leaving one out makes resolving that type fail at runtime with no error at
 * compile time.
 */
internal object ViewModelModuleBlock : Function1<Module, Unit> {
    /**
     * Because the object is a Function1<Module, Unit>, it can be passed anywhere a (Module) ->
     * Unit is expected. Calling it fills the given module in place and returns nothing, and
     * calling it twice on the same module writes the same 38 keys a second time.
     */
    operator override fun invoke(module: Module) {
        // Each run block keeps definition and factory local to one registration, so every block
        // can reuse the same two names without clashing or leaking a value into the next block.
        run {
            // The arguments are, in order: the scope the entry belongs to, the primary type it
            // answers for, no qualifier, the builder that creates the instance, the factory kind,
            // and no secondary types. With an empty secondary list the entry is found only by its
            // exact class, not by a supertype or interface.
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, SplashViewModel::class, null, SplashViewModelDefinition, Kind.Factory, emptyList())
            // A factory instance holder keeps nothing between requests, so each lookup of
            // SplashViewModel runs the builder again and returns a new object. Switching this to a
            // single shared instance would need a different holder as well as a different Kind.
            val factory = FactoryInstanceFactory(definition)
            // The key is built from the primary type, the absent qualifier and the root scope
            // qualifier, in the same order Koin uses when it looks a type up. Passing a qualifier
            // here but not at the lookup site, or the reverse, would give keys that never match.
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // MainViewModel follows the same three steps; its key differs from the splash one only by
        // class, so the two never collide.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, MainViewModel::class, null, MainViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // Registration, login and profile models are separate types, so each gets its own key even
        // though the screens are related.
        run {
            // Each builder is a separately declared object of the same name plus Definition.
            // Renaming a view model class means renaming its builder here as well.
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, RegisterViewModel::class, null, RegisterViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // A null qualifier means only one LoginViewModel entry can exist in this module; a second
        // login model would need a named qualifier, or it would take the same key.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, LoginViewModel::class, null, LoginViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // ProfileViewModel is registered as a factory like the rest, so two screens asking for it
        // at once receive two independent objects, not one shared profile state.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ProfileViewModel::class, null, ProfileViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // Password change and password reset below are different classes with different builders,
        // even though both handle passwords.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ChangePassViewModel::class, null, ChangePassViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // Only the exact class EditProfileViewModel maps to this key; a subclass asked for
        // directly would not find it, because no secondary types are listed.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, EditProfileViewModel::class, null, EditProfileViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // This block is copied from the others like every remaining one, so a change to the shared
        // steps has to be made in all of them to keep the entries consistent.
        run {
            // Same pattern. The class literal must match the type the builder returns, or the key
            // would be stored under one type while the builder returns another.
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, LinkViewModel::class, null, LinkViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // EditStaffViewModel has its own key next to EditProfileViewModel, so editing a staff
        // profile and a user profile never resolve to the same builder.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, EditStaffViewModel::class, null, EditStaffViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // The builder names used in each block are not imported, so Kotlin resolves them from this
        // file's own package; moving a builder to another package needs an import added here.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ForgotPassViewModel::class, null, ForgotPassViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // Notification list and notification detail follow; each gets a fresh instance per
        // request, so any data passed between them has to travel some other way, not through a
        // shared model object.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, NotificationViewModel::class, null, NotificationViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, NotificationDetailViewModel::class, null, NotificationDetailViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // The three news entries, news, news list and news detail, sit under three separate keys
        // built from their own classes.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, NewsViewModel::class, null, NewsViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, NewsListViewModel::class, null, NewsListViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, NewsDetailViewModel::class, null, NewsDetailViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // The four event entries, pager, list, calendar and detail, are independent factories; the
        // pager model is not shared with the list or calendar models it may sit beside.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, EventPagerViewModel::class, null, EventPagerViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, EventListViewModel::class, null, EventListViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // EventCalendarViewModel resolves to a new object on every request, so a calendar that is
        // torn down and shown again starts from whatever its builder sets up.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, EventCalendarViewModel::class, null, EventCalendarViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, EventDetailViewModel::class, null, EventDetailViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // The service entries run from pager and list through map category and map to detail; each
        // is keyed by its own class in the root scope.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ServicePagerViewModel::class, null, ServicePagerViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ServiceListViewModel::class, null, ServiceListViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ServiceMapCateViewModel::class, null, ServiceMapCateViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // ServiceMapViewModel and ServiceMapCateViewModel are separate keys; asking for one never
        // yields the other even though their packages are nested.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ServiceMapViewModel::class, null, ServiceMapViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ServiceDetailViewModel::class, null, ServiceDetailViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // Knowledge list and contact each get a single factory entry with no qualifier, so only
        // one entry per class can live in this module.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, KnowledgeListViewModel::class, null, KnowledgeListViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ContactViewModel::class, null, ContactViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // The complaint entries run from add, history and user detail through staff detail and
        // inbox to comments; each one is bound to the root scope, so it can be resolved from
        // anywhere in the container and does not need a narrower scope to exist.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, AddComplainViewModel::class, null, AddComplainViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ComplainHistoryViewModel::class, null, ComplainHistoryViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ComplainDetailViewModel::class, null, ComplainDetailViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // ComplainDetailStaffViewModel and ComplainDetailViewModel are registered separately, so
        // the staff and user detail views get different model classes from different builders.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ComplainDetailStaffViewModel::class, null, ComplainDetailStaffViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, ComplainInboxViewModel::class, null, ComplainInboxViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // CommentViewModel, like the rest, answers only to its exact class under the root scope
        // qualifier with no name.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, CommentViewModel::class, null, CommentViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // PopUpViewModel is a factory entry too, so each request gets a new object and repeated
        // pop-ups do not share state through this module.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, PopUpViewModel::class, null, PopUpViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // The farm entries, a parent model, a list and an add-and-edit model, are three keys;
        // FarmAddEditViewModel serves both adding and editing through a single entry.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, FarmViewModel::class, null, FarmViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, FarmListViewModel::class, null, FarmListViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, FarmAddEditViewModel::class, null, FarmAddEditViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // FormHistoryViewModel is bound the same way; its key is built from its own class, so it
        // cannot clash with the complaint history entry.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, FormHistoryViewModel::class, null, FormHistoryViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
        // PublicServiceViewModel is the last of the 38 registrations; when adding a view model,
        // place a new block of this shape anywhere inside invoke, since nothing depends on the
        // order of blocks.
        run {
            val definition = BeanDefinition(ScopeRegistry.rootScopeQualifier, PublicServiceViewModel::class, null, PublicServiceViewModelDefinition, Kind.Factory, emptyList())
            val factory = FactoryInstanceFactory(definition)
            module.saveMapping(  indexKey(definition.primaryType,  null, ScopeRegistry.rootScopeQualifier), factory)
        }
    }
}
